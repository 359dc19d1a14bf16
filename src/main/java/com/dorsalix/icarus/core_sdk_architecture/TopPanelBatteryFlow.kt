/*
 * Exposes the battery part of a top-panel stream as its own flow. Every collect call collects the
 * upstream again through a new TopPanelBatteryCollector, and repeated equal values are passed
 * through unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopPanelBatteryFlow(
    private val upstream: Flow<TopPanelState>
) : Flow<BatteryWidgetState> {
    override suspend fun collect(collector: FlowCollector<BatteryWidgetState>) {
        upstream.collect(TopPanelBatteryCollector(collector))
    }
}
