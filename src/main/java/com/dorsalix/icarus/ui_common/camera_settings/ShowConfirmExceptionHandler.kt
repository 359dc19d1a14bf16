/*
 * Adds a coroutine exception handler element whose only key can be CoroutineExceptionHandler.Key.
 * Coroutine failures that reach this handler produce no output.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ShowConfirmExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are deliberately ignored.
    }
}
