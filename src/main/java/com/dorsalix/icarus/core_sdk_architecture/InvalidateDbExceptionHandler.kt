/*
 * Supplies a coroutine context element registered under the exception-handler key, whose handler
 * has an empty body and drops every exception it receives; InvalidateDbSafeLaunch installs it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class InvalidateDbExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Failures of the launched work are deliberately ignored
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }
