/*
 * Adapts a Boolean collector to spotlight states by passing on only each state's isExecuting flag.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflySpotlightState
import kotlinx.coroutines.flow.FlowCollector

class SpotlightExecutionCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<AutoflySpotlightState> {

    override suspend fun emit(value: AutoflySpotlightState) {
        collector.emit(value.isExecuting)
    }
}
