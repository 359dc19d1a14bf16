package com.dorsalix.icarus.core_common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Executes the provided [executeBlock] within a safe coroutine launch scope.
 * If an exception occurs during the execution, it is handled by the [onException] callback.
 * The function suspends until the launched coroutine completes.
 *
 * @param onException A callback function that processes any exception thrown during the execution.
 * @param executeBlock A suspending block of code that will be executed in a coroutine scope.
 */
suspend fun CoroutineScope.safeLaunchBody(
    onException: (Throwable) -> Unit,
    executeBlock: suspend () -> Unit,
) {
    // The handler only applies when this launch is a root or supervised coroutine. join() waits
    // but never rethrows the block's failure.
    launch(
        OnExceptionHandler(onException),
        block = { executeBlock() }
    ).join()
}
