/*
 * Coroutine exception handler that sets the shared result holder to null when the job fails, so a
 * caller reading it after the job ends can tell failure from success.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class AutoflyMediaRepositoryDeleteAllFilesHandler(
    key: CoroutineContext.Key<*>,
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = null
    }
}
