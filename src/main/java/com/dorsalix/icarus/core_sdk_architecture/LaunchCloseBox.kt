/*
 * Launches the close-box request in a new coroutine that carries the FAILED-marking handler, then
 * suspends until that coroutine finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.launchCloseBox(
    result: Ref.ObjectRef<Any?>,
    i: Int,
    executor: AutostartExecutor
) {
    val coroutineExceptionHandler: CoroutineExceptionHandler =
        AutostartExecutorCloseBoxExceptionHandler(
            key = CoroutineExceptionHandler,
            result = result,
            i = i
        )
    val job = launch(coroutineExceptionHandler) {
        executor.requestCloseBox(result)
    }
    // Without join, the caller could read the ref before requestCloseBox writes it.
    job.join()
}
