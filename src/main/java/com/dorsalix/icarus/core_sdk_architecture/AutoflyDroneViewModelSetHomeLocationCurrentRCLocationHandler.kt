/*
 * Provides an empty CoroutineExceptionHandler whose handleException drops every uncaught
 * exception. Pass CoroutineExceptionHandler.Key so the context registers it under the handler
 * slot.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows exceptions of the coroutine.
class AutoflyDroneViewModelSetHomeLocationCurrentRCLocationHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
