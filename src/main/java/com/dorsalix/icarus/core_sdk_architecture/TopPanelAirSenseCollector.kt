/*
 * Adapts an air-sense collector to take whole top-panel states. Each emit forwards only the
 * airSense field and suspends until downstream has handled it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.FlowCollector

class TopPanelAirSenseCollector(
    private val collector: FlowCollector<AirSenseWidgetState>
) : FlowCollector<TopPanelState> {
    override suspend fun emit(value: TopPanelState) {
        collector.emit(value.airSense)
    }
}
