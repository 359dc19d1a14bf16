/*
 * Provides a coroutine exception handler that drops every uncaught exception it receives, so the
 * failure neither crashes the app nor gets reported.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key must be CoroutineExceptionHandler.Key so coroutines find this element as their handler.
 */
private class AutoflyMapInitStyleExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are swallowed.
    }
}
