/*
 * A coroutine exception handler that silently drops every exception passed to it, registered in
 * the context under the key its constructor receives.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SafeLaunchOrNullExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored
    }
}
