/*
 * The streaming-path counterpart: a coroutine carrying this element sends uncaught exceptions
 * here, and they are logged under the WebRtcPrivateClient tag as ICE-candidate send errors.
 */
package com.dorsalix.icarus.webrtc.sessions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

internal class StartStreamingExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("WebRtcPrivateClient").e(exception, "[startStreaming] Error sending ICE candidate")
    }
}
