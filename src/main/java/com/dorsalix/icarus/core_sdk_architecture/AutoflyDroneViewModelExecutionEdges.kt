package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Emits only changes of the value; the first value is skipped.
internal fun Flow<Boolean>.executionEdges(): Flow<Boolean> = flow {
    // The previous value is local to each collection, so every collector starts again with its
    // first value skipped.
    val previous = Ref.ObjectRef<Boolean?>()
    // Example: true, true, false, false, true gives false, true.
    this@executionEdges.collect(AutoflyDroneViewModelExecutionEdgesCollector<Boolean>(previous, this))
}
