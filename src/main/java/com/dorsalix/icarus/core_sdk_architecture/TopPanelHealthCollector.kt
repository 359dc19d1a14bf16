/*
 * Adapts a device-health collector to take whole top-panel states. Each emit forwards only the
 * deviceHealthState field and suspends until downstream has handled it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.core_models.local.TopPanelState
import kotlinx.coroutines.flow.FlowCollector

class TopPanelHealthCollector(
    private val collector: FlowCollector<DeviceHealthAndStatusState>
) : FlowCollector<TopPanelState> {
    override suspend fun emit(value: TopPanelState) {
        collector.emit(value.deviceHealthState)
    }
}
