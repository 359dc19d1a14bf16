/*
 * Runs one attempt in a launched coroutine with RetryExceptionHandler installed, then suspends
 * until it finishes.
 */
package com.dorsalix.icarus.core_common

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend inline fun CoroutineScope.retryLaunch(
    result: Ref.ObjectRef<Boolean?>,
    i: Int,
    noinline executeBlock: suspend () -> Boolean?,
) = launch(RetryExceptionHandler(CoroutineExceptionHandler.Key, result, i)) {
    // The holder gets the block's own result; join ensures the caller reads it only afterwards.
    retryBlock(result, executeBlock)
}.join()
