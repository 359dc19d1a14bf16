/*
 * Runs one attempt in a launched coroutine with RetryErrorCheckHandler installed. When that
 * handler receives an exception, errorCheckBlock's value replaces the result. The caller suspends
 * until the attempt ends before reading the holder.
 */
package com.dorsalix.icarus.core_common

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend inline fun <T> CoroutineScope.retryWithCheckLaunch(
    result: Ref.ObjectRef<T?>,
    noinline errorCheckBlock: (Throwable, Int) -> T?,
    i: Int,
    noinline executeBlock: suspend () -> T?,
) = launch(RetryErrorCheckHandler(CoroutineExceptionHandler.Key, result, errorCheckBlock, i)) {
    retryBlockWithCheck(result, executeBlock)
}.join()
