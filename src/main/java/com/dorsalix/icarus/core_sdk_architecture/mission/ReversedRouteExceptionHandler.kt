/*
 * Coroutine exception handler that discards every uncaught exception it receives, with no logging
 * and no rethrow.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key is passed in, not fixed, so callers must supply CoroutineExceptionHandler.Key for
 * coroutines to find this element as their handler.
 */
internal class ReversedRouteExceptionHandler(
    key: CoroutineExceptionHandler.Key
) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // reversed route errors are ignored
    }
}
