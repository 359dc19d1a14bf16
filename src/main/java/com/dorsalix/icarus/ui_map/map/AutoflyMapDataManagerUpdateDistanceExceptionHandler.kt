/*
 * Coroutine exception handler registered under whatever key the caller passes; its handleException
 * ignores both the context and the exception, so anything routed here produces no output.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class AutoflyMapDataManagerUpdateDistanceExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
    }
}
