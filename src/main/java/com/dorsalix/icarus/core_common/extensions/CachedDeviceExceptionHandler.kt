/*
 * Coroutine context element registered under the supplied key; its handleException override does
 * nothing, so exceptions reaching it are neither logged nor rethrown.
 */
package com.dorsalix.icarus.core_common.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CachedDeviceExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
