package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

private class StopStreamExceptionHandler() :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    /**
     * Swallows uncaught failures without recording them, so callers cannot tell a stop failed.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored here
    }
}
