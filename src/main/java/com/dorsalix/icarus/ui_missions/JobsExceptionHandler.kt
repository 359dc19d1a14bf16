/*
 * A coroutine context element that handles uncaught coroutine exceptions by ignoring them
 * entirely.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The constructor parameter fixes the element's key to CoroutineExceptionHandler.Key, which launch
 * uses to find a handler.
 */
class JobsExceptionHandler (key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * The failure is dropped without any record.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
