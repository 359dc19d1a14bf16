/*
 * Adapts a battery-widget collector to take whole top-panel states. Each emit forwards only the
 * battery field and suspends until downstream has handled it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.FlowCollector

class TopPanelBatteryCollector(
    private val collector: FlowCollector<BatteryWidgetState>
) : FlowCollector<TopPanelState> {
    override suspend fun emit(value: TopPanelState) {
        collector.emit(value.battery)
    }
}
