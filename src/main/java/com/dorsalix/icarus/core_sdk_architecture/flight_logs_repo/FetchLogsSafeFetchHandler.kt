/*
 * Supplies a coroutine exception handler whose handleException does nothing, so any exception
 * routed to it is discarded.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class FetchLogsSafeFetchHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable)
    {
    }

}
