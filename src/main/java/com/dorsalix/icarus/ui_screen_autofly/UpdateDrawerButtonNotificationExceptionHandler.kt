/*
 * A coroutine exception handler that discards every uncaught exception it receives, so the failure
 * goes no further.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The parameter's type admits only the handler key itself, so this element always fills the
 * handler slot.
 */
class UpdateDrawerButtonNotificationExceptionHandler(key: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Failures while updating the drawer notification are ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
