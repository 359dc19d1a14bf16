package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Swallows any exception of the coroutine it is installed on.
 */
class FetchLogsExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Left empty, so a failure is dropped with no log and no rethrow.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
    }
}
