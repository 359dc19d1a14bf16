/*
 * Forwards a Boolean only when it differs from the value stored in the shared reference; the first
 * value only seeds it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyDroneViewModelExecutionEdgesCollector<T>(
    private val previous: Ref.ObjectRef<Boolean?>,
    private val flow: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        when (previous.element) {
            null -> Unit
            // This branch matches when the stored value equals !value: true, true, false, true
            // emits false then true.
            !value -> flow.emit(value)
            else -> Unit
        }
        previous.element = value
    }

}
