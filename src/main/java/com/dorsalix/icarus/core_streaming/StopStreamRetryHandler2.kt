/*
 * Exception handler that clears the shared stop result to null on failure; being private, it can
 * be used only inside this file.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

private class StopStreamRetryHandler2 (
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Null is the failure marker, so a thrown stop leaves no value behind.
        result.element = null
    }
}
