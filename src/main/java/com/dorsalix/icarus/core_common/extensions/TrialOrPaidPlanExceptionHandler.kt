/*
 * Coroutine exception handler registered under the caller's key; handleException has an empty
 * body, so any uncaught exception delivered here vanishes unlogged.
 */
package com.dorsalix.icarus.core_common.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class TrialOrPaidPlanExceptionHandler(key: CoroutineExceptionHandler.Key) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Failures are ignored.
    }

}
