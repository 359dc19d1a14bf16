/*
 * Provides a coroutine exception handler for loading one page of log files that does nothing, so
 * uncaught errors there are dropped.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * It uses the standard handler key, which is where coroutines look up their exception handler.
 */
class LoadPageExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    // Failures are swallowed; the result simply stays unset.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
