/*
 * Discards every uncaught exception routed to it, so a coroutine carrying this handler fails
 * silently.
 */
package com.dorsalix.icarus.ui_devices

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The parameter can only hold the Key object, which registers this element as the context's
 * exception handler.
 */
class CheckSubscriptionExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Failures of the subscription check are ignored
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }

}
