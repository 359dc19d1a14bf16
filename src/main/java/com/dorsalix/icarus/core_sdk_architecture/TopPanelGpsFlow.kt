/*
 * Exposes the gps part of a top-panel stream as its own flow. Every collect call collects the
 * upstream again through a new TopPanelGpsCollector, and repeated equal values are passed through
 * unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopPanelGpsFlow(
    private val upstream: Flow<TopPanelState>
) : Flow<GpsWidgetState> {
    override suspend fun collect(collector: FlowCollector<GpsWidgetState>) {
        upstream.collect(TopPanelGpsCollector(collector))
    }
}
