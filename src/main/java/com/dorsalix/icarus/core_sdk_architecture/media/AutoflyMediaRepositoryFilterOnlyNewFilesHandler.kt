/*
 * Coroutine exception handler whose handleException does nothing, so a failure routed to it is
 * neither logged nor recorded anywhere.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AutoflyMediaRepositoryFilterOnlyNewFilesHandler(
    key: CoroutineContext.Key<*>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
