/*
 * A coroutine exception handler whose handleException does nothing, so uncaught failures passed to
 * it are dropped.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Stored under CoroutineExceptionHandler.Key, the key coroutines use to look up their handler.
 */
class InitExceptionHandler (key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * No logging or rethrow happens here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
