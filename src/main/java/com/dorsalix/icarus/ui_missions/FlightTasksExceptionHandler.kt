/*
 * A coroutine context element that acts as an exception handler and discards the uncaught failures
 * passed to it.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key type allows only CoroutineExceptionHandler.Key, so coroutines find this element as their
 * handler.
 */
class FlightTasksExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The body is empty, so the exception is neither logged nor rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable){

    }
}
