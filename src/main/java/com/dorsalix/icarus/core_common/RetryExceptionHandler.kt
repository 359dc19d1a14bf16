/*
 * Coroutine exception handler that records a failed attempt as false in the shared Boolean holder;
 * retryLaunch installs it.
 */
package com.dorsalix.icarus.core_common

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

// Marks the current attempt as failed when the launched block throws.
internal class RetryExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Boolean?>,
    private val i: Int,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Any earlier value is overwritten, and the exception itself is dropped, so the caller
        // sees only false.
        result.element = false
    }
}
