/*
 * Coroutine exception handler that, on an uncaught failure, sets the shared result holder to null.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key must be CoroutineExceptionHandler.Key so that the coroutine context finds this element
 * as its handler.
 */
class RemoteFlightPathHistoryExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // A failed load clears the result.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = null
    }
}
