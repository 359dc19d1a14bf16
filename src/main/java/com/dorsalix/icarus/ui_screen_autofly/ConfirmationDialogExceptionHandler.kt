/*
 * Supplies a coroutine exception handler with an empty body, so any uncaught exception routed to
 * it is dropped without logging or rethrowing.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The parameter's type admits only the CoroutineExceptionHandler.Key object, which lets coroutine
 * machinery find this element as the handler.
 */
class ConfirmationDialogExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    // Exceptions are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
