/*
 * Forwards only the isAvailable flag of each VisionAssistState to a downstream Boolean collector,
 * in the same order.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.feature_dji_sdk_v5.manager.VisionAssistState
import kotlinx.coroutines.flow.FlowCollector

class VisionAssistAvailabilityCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<VisionAssistState> {
    override suspend fun emit(value: VisionAssistState) {
        downstream.emit(value.isAvailable)
    }
}
