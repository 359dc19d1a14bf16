/*
 * Coroutine exception handler for a publish attempt: when an uncaught exception reaches it, it
 * writes false into the shared result holder.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

internal class PublishStreamExceptionHandler(
    private val result: Ref.ObjectRef<Any>,
    private val i: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Replaces anything the work already stored, so the launcher reads false after a thrown
        // failure.
        result.element = false
    }
}
