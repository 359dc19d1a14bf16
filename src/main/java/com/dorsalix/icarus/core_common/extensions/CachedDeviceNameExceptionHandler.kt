/*
 * Coroutine context element registered under the given key; handleException is empty, so any
 * exception delivered to this handler is discarded without action.
 */
package com.dorsalix.icarus.core_common.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CachedDeviceNameExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
