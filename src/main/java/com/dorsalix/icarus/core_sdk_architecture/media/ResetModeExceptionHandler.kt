/*
 * A coroutine exception handler with an empty body, so any exception passed to it is dropped
 * without logging or state changes.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ResetModeExceptionHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Errors are ignored.
    }
}
