package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyPOIState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps state updates to executing flag.
 *
 * @param downstream The [FlowCollector] to delegate mapped values to.
 */
class ExecutingStateCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<AutoflyPOIState> {
    /**
     * Forwards only each state's isExecuting flag; repeated equal values are passed on, not
     * deduplicated.
     */
    override suspend fun emit(value: AutoflyPOIState) {
        downstream.emit(value.isExecuting)
    }
}
