/*
 * Adapts a GPS-widget collector to take whole top-panel states. Each emit forwards only the gps
 * field and suspends until downstream has handled it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.FlowCollector

class TopPanelGpsCollector(
    private val collector: FlowCollector<GpsWidgetState>
) : FlowCollector<TopPanelState> {
    override suspend fun emit(value: TopPanelState) {
        collector.emit(value.gps)
    }
}
