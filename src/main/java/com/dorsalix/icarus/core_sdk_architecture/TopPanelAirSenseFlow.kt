/*
 * Exposes the airSense part of a top-panel stream as its own flow. Every collect call collects the
 * upstream again through a new TopPanelAirSenseCollector, and repeated equal values are passed
 * through unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopPanelAirSenseFlow(
    private val upstream: Flow<TopPanelState>
) : Flow<AirSenseWidgetState> {
    override suspend fun collect(collector: FlowCollector<AirSenseWidgetState>) {
        upstream.collect(TopPanelAirSenseCollector(collector))
    }
}
