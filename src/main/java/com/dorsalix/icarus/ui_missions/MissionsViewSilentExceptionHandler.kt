/*
 * Provides a coroutine exception handler that discards each uncaught exception it is given.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Stored under CoroutineExceptionHandler.Key, so coroutines look it up as their exception handler.
 */
private class MissionsViewSilentExceptionHandler(key: CoroutineExceptionHandler.Key) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
