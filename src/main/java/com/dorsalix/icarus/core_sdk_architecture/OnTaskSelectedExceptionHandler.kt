/*
 * Coroutine exception handler for task selection, registered under the given key.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class OnTaskSelectedExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * The body is empty, so exceptions reaching this handler are dropped with no state change.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
