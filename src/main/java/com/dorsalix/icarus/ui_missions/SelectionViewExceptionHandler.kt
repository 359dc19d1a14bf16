package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Uncaught coroutine exceptions reaching this handler are dropped and never reach the default
 * handler.
 */
class SelectionViewExceptionHandler(key:CoroutineExceptionHandler.Key): CoroutineExceptionHandler, AbstractCoroutineContextElement(
    key
) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored.
    }
}
