/*
 * Coroutine context element registered under the key the caller passes. Throwables routed to it
 * produce no log entry and are neither rethrown nor recorded.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CheckPreviousFlightStateExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Errors are ignored.
    }
}
