/*
 * Exposes the deviceHealthState part of a top-panel stream as its own flow. Every collect call
 * collects the upstream again through a new TopPanelHealthCollector, and repeated equal values are
 * passed through unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopPanelHealthFlow(
    private val upstream: Flow<TopPanelState>
) : Flow<DeviceHealthAndStatusState> {
    override suspend fun collect(collector: FlowCollector<DeviceHealthAndStatusState>) {
        upstream.collect(TopPanelHealthCollector(collector))
    }
}
