/*
 * Launches executeBlock and stores its value in the holder. A handler passes any exception it
 * receives to onException, and the caller suspends until the coroutine completes.
 */
package com.dorsalix.icarus.core_common

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend inline fun <T> CoroutineScope.safeLaunchOrNullScope(
    crossinline onException: (Throwable) -> Unit,
    result: Ref.ObjectRef<T?>,
    noinline executeBlock: suspend () -> T?,
) = launch(CoroutineExceptionHandler { _, exception -> onException(exception) }) {
    // If executeBlock throws, this assignment is skipped and the holder keeps its earlier value.
    result.element = executeBlock()
}.join()
