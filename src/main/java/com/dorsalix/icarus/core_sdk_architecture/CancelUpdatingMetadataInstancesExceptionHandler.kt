/*
 * Coroutine exception handler registered under the CoroutineExceptionHandler key passed in. Its
 * handleException is empty, so any exception it receives is dropped.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CancelUpdatingMetadataInstancesExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(coroutineContext: CoroutineContext, exception: Throwable) { }
}
