/*
 * Turns a flow of LeftPanelState into a flow of Boolean: collecting it collects the upstream and
 * emits each state's isHidden value, one for each upstream emission, with no deduplication.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LeftPanelHiddenFlow(
    private val upstream: Flow<LeftPanelState>
) : Flow<Boolean> {

    override suspend fun collect(
        collector: FlowCollector<Boolean>
    ) {
        upstream.collect(
            LeftPanelHiddenCollector(collector)
        )
    }
}
