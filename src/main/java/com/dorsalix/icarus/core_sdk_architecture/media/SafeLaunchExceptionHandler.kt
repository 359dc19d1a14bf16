/*
 * Coroutine exception handler that marks a failed launch by setting the shared result reference to
 * null.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

internal class SafeLaunchExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is neither logged nor rethrown here, so the null result is the only sign
        // of the failure.
        result.element = null
    }
}
