/*
 * Presents a VisionAssistState flow as a Boolean availability flow; each collect starts a new
 * collection of the source through a VisionAssistAvailabilityCollector.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.feature_dji_sdk_v5.manager.VisionAssistState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VisionAssistAvailabilityFlow(
    private val source: Flow<VisionAssistState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(VisionAssistAvailabilityCollector(collector))
    }
}
