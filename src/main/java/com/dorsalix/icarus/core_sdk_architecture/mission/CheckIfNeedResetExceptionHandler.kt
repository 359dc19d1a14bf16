/*
 * Coroutine exception handler, keyed by the key passed in, that ignores every uncaught exception
 * delivered to it: nothing is logged, rethrown or recorded.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CheckIfNeedResetExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) = Unit
}
