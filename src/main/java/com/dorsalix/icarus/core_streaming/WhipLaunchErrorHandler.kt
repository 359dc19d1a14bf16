/*
 * Catches an uncaught exception from a WHIP stop coroutine and writes null into the shared result
 * ref, which the caller reads afterwards.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class WhipLaunchErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Any?>,
    private val attempt: Int,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // A failed stop call leaves no result for this attempt.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cancellation never reaches this handler, so a cancelled stop leaves the ref holding
        // whatever it had.
        result.element = null
    }
}
