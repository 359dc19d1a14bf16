/*
 * Coroutine context element bound to the key passed in; the exception callback has an empty body,
 * so exceptions reported to it stop here.
 */
package com.dorsalix.icarus.core_common.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CachedDeviceIdExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
