/*
 * An exception handler for coroutine contexts that swallows any uncaught exception passed to it.
 */
package com.dorsalix.icarus.ui_missions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registered under CoroutineExceptionHandler.Key, so it replaces any handler already present in a
 * context it is added to.
 */
class MissionsExceptionHandler (key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * An empty body means nothing is reported.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
