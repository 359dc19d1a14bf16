/*
 * Launches the altitude check in a new coroutine that carries the handler writing false on
 * exception, then waits for it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.launchCloseBoxWhenAboveBox(
    result: Ref.ObjectRef<Any?>,
    i: Int,
    executor: AutostartExecutor
) {
    // Keyed by CoroutineExceptionHandler, so it overrides the scope's own handler for this launch.
    val coroutineExceptionHandler: CoroutineExceptionHandler =
        AutostartExecutorCloseBoxWhenAboveBoxExceptionHandler(
            key = CoroutineExceptionHandler,
            result = result,
            i = i
        )
    val job = launch(coroutineExceptionHandler) {
        executor.checkAboveBox(result)
    }
    job.join()
}
