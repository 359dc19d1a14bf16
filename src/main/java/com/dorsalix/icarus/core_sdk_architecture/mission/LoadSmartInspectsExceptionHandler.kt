/*
 * A coroutine exception handler bound to the given key whose handleException does nothing, so any
 * exception passed to it is dropped without logging.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoadSmartInspectsExceptionHandler(context: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(context),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
