/*
 * Provides a do-nothing CoroutineExceptionHandler. The key must be CoroutineExceptionHandler.Key
 * for the context to find it, and uncaught launch failures are then dropped instead of reaching
 * the global handler.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows exceptions of the coroutine.
class AutoflyDroneViewModelRestoreLeftPanelHiddenHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
