/*
 * Provides an empty CoroutineExceptionHandler, so a failure in the coroutine it guards is neither
 * logged nor passed on. The constructor key should be CoroutineExceptionHandler.Key so lookups by
 * key match.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows exceptions of the coroutine.
class AutoflyDroneViewModelSetDefaultMaxAltitudeIfNotSetHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
