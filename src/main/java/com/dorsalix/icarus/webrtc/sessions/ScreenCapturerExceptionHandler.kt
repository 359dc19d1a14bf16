/*
 * Coroutine context element that logs exceptions left uncaught in coroutines it is installed in as
 * screen-capture stop-streaming errors, without rethrowing them.
 */
package com.dorsalix.icarus.webrtc.sessions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

/**
 * Registered under CoroutineExceptionHandler.Key, so adding it to a context replaces any other
 * handler there.
 */
internal class ScreenCapturerExceptionHandler : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("WebRtcPrivateClient").e(exception, "[ScreenCapturer] Error during stop streaming")
    }
}
