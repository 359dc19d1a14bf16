/*
 * Coroutine exception handler whose handleException does nothing, so uncaught exceptions that
 * reach it are dropped instead of going to the thread's default handler.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registering under the passed key lets coroutines find this element as their
 * CoroutineExceptionHandler.
 */
class StartSyncMediaServiceExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Errors from the media sync are deliberately ignored.
    }
}
