package com.dorsalix.icarus.core_common

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A CoroutineExceptionHandler that forwards uncaught exceptions to [onException].
 */
class SafeLaunchExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val onException: (Throwable) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Invoked when an exception escapes from any coroutine started with this context.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only reached for exceptions uncaught in root launch-style coroutines;
        // CancellationException and failures held by async never arrive here.
        onException(exception)
    }
}
