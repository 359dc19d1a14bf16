package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyPOIState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that maps POI state updates to executing flag.
 *
 * @param upstream The upstream [Flow] to collect from.
 */
class ExecutingStateFlow(
    private val upstream: Flow<AutoflyPOIState>,
) : Flow<Boolean> {
    /**
     * Each collect call collects upstream again, wrapping the collector so it receives only the
     * executing flag of every state.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(
            collector = ExecutingStateCollector<AutoflyPOIState>(
                downstream = collector
            )
        )
}
