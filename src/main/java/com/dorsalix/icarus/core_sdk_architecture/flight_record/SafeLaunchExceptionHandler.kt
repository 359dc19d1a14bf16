package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * [CoroutineExceptionHandler] that stores null in a [Ref.ObjectRef] on failure,
 * so the caller can tell a failed sync attempt from a successful one.
 */
internal class SafeLaunchExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Any?>,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Replaces any earlier value with null, so a throw during sync marks the attempt as failed;
     * the exception itself is discarded.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = null
    }
}
