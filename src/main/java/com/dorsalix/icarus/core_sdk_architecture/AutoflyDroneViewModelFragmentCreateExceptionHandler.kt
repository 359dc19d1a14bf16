/*
 * Coroutine exception handler keyed as CoroutineExceptionHandler whose handleException drops every
 * exception, so a coroutine carrying it ends without reporting the failure.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class AutoflyDroneViewModelFragmentCreateExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Errors are ignored.
    }
}
