/*
 * Provides a coroutine context element that serves as the exception handler and silently discards
 * any uncaught exception it receives.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The parameter type allows only CoroutineExceptionHandler.Key, so coroutines look this element up
 * as their handler.
 */
class DownloadUpdateAcceptedByUserExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // Exceptions are deliberately ignored.
    }
}
