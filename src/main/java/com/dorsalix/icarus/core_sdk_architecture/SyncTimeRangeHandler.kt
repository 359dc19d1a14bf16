package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Swallows exceptions thrown while counting metadata in a time range.
 */
class SyncTimeRangeHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Empty body: the exception is dropped, with nothing logged or rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
