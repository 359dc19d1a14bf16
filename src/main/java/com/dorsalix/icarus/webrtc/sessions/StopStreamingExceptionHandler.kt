/*
 * A coroutine exception handler for the stop-streaming path; uncaught failures end here, so they
 * are neither logged nor passed on to the thread's uncaught-exception handler.
 */
package com.dorsalix.icarus.webrtc.sessions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class StopStreamingExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Errors are intentionally ignored
    }
}
