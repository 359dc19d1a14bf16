/*
 * Coroutine context element installed under the key it is given; handleException has an empty
 * body, so any exception reported to it is dropped.
 */
package com.dorsalix.icarus.core_common.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CachedCustomMessageExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
