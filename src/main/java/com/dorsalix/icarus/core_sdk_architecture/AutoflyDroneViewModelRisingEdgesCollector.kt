/*
 * Forwards one Unit per false-to-true change, keeping the last seen value in the shared Ref.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyDroneViewModelRisingEdgesCollector(
    private val previous: Ref.ObjectRef<Boolean>,
    private val collector: FlowCollector<Unit>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A null start never equals false, so for true, false, true, true only the third value
        // emits.
        if(previous.element == false && value) collector.emit(Unit)
        previous.element = value
    }
}
