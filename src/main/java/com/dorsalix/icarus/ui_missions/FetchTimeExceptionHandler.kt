/*
 * Installs as a coroutine context element that silently swallows any uncaught exception routed to
 * it.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Passing CoroutineExceptionHandler.Key as the key lets coroutines find this element as their
 * handler.
 */
class FetchTimeExceptionHandler(key:CoroutineExceptionHandler.Key): CoroutineExceptionHandler, AbstractCoroutineContextElement(
    key
) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored.
    }
}
