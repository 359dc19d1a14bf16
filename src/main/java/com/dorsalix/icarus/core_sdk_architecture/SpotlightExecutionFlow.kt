package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflySpotlightState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each spotlight state to whether the mission is executing.
class SpotlightExecutionFlow(
    private val flow: Flow<AutoflySpotlightState>
) : Flow<Boolean> {

    /**
     * Each call collects the source flow anew, wrapping the given collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(SpotlightExecutionCollector(collector))
    }
}
