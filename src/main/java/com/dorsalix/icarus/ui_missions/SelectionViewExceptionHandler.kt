package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

/**
 * Uncaught coroutine exceptions reaching this handler are logged and never reach the default
 * handler.
 */
class SelectionViewExceptionHandler(key:CoroutineExceptionHandler.Key): CoroutineExceptionHandler, AbstractCoroutineContextElement(
    key
) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are logged and not rethrown.
        Timber.e(exception)
    }
}
