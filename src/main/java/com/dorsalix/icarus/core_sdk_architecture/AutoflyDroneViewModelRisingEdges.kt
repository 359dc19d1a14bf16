/*
 * Builds a flow body that emits Unit each time the Boolean source switches from false to true.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class AutoflyDroneViewModelRisingEdges(
    private val source: Flow<Boolean>,
) : suspend (FlowCollector<Unit>) -> kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<Unit>) {
        // A new Ref for each collection gives every collector its own history, starting at null.
        val previous = Ref.ObjectRef<Boolean>()
        source.collect(AutoflyDroneViewModelRisingEdgesCollector(previous, collector))
    }
}
