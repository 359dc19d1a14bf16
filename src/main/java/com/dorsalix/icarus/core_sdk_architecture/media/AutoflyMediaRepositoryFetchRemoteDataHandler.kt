/*
 * Coroutine exception handler that ignores any exception it receives and changes no state, so
 * result holders keep their previous value.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AutoflyMediaRepositoryFetchRemoteDataHandler(key: CoroutineContext.Key<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
