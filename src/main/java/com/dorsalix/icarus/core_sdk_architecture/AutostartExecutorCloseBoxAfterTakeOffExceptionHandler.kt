/*
 * Coroutine exception handler that swallows every exception it receives: it writes no result and
 * rethrows nothing, so failures pass silently.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AutostartExecutorCloseBoxAfterTakeOffExceptionHandler(
    key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        //no-op
    }
}
