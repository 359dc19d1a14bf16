/*
 * Swallows an AutoflyUIState flow failure without emitting a fallback, so downstream collection
 * ends normally.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelUIStateError : suspend (FlowCollector<AutoflyUIState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<AutoflyUIState>, e: Throwable) {}
}
