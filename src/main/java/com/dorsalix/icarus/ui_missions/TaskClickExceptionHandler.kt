/*
 * An exception handler for coroutine contexts that logs uncaught coroutine failures through Timber
 * instead of passing them elsewhere.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

/**
 * Registered under CoroutineExceptionHandler.Key, the key coroutines use to look up their handler.
 */
class TaskClickExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Logs at error level under the MissionsView tag with the throwable attached, and does not
        // rethrow it.
        Timber.tag("MissionsView").e(exception, "Error handling task click")
    }
}
