/*
 * Wraps a (Throwable) -> Unit callback as a coroutine context element registered under the
 * CoroutineExceptionHandler key.
 */
package com.dorsalix.icarus.core_common

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OnExceptionHandler(
    private val onException: (Throwable) -> Unit,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * The coroutine context argument is ignored, and only the exception reaches the callback.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        onException.invoke(exception)
    }
}
