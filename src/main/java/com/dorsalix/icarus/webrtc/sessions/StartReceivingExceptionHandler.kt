/*
 * A coroutine exception handler for the receiving path: it is a context element under
 * CoroutineExceptionHandler.Key, and it logs any uncaught failure that reaches it as an
 * ICE-candidate send error.
 */
package com.dorsalix.icarus.webrtc.sessions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

internal class StartReceivingExceptionHandler(k: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(k), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, e: Throwable) {
        Timber.tag("WebRtcPrivateClient").e(e, "[startReceiving] Error sending ICE candidate")
    }
}
