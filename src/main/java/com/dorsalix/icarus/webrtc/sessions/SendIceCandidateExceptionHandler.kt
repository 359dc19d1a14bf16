/*
 * Logs uncaught coroutine exceptions, with stack trace, as ICE-candidate send failures under the
 * shared "WebRtcPrivateClient" tag; nothing is rethrown.
 */
package com.dorsalix.icarus.webrtc.sessions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

internal class SendIceCandidateExceptionHandler : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
    /**
     * Only called for exceptions that escape the coroutine; cancellation exceptions do not arrive
     * here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("WebRtcPrivateClient")
            .e(exception, "[startCustomVideoSourceStreaming] Error sending ICE candidate")
    }
}
