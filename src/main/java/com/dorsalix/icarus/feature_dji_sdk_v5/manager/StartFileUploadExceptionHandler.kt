/*
 * Coroutine exception handler that reports an uncaught failure in the coroutine it is installed in
 * to the suspended caller as a thrown exception.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException

class StartFileUploadExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val cont: CancellableContinuation<Result<Unit>>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // The isActive check avoids resuming an already resumed or cancelled continuation, and the
        // original exception is replaced by a fixed message.
        if (cont.isActive) cont.resumeWithException(Exception("Error at uploading file to megaphone"))
    }
}
