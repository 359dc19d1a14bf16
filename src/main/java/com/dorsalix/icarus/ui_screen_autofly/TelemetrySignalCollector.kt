/*
 * Forwards each RC signal value, null included, to the top panel's signal widget and the signal
 * details view, skipping either view when it is absent.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class TelemetrySignalCollector(
    private val scope: CoroutineScope,
    private val fragment: BaseAutoflyFragment<*>
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        fragment.topPanelView
            ?.binding
            ?.rcSignalWidget
            ?.setRcSignalStrength(value)
        fragment.rcSignalDetailsView
            ?.setRcState(value)
    }
}
