/*
 * Publish-attempt exception handler that marks failure by storing false in the shared result
 * holder.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

internal class PublishStreamLambdaRetryHandler(
    private val result: Ref.ObjectRef<Any>,
    private val i: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The result holder is typed Any, so false overwrites whatever value the work had already
        // stored before throwing.
        result.element = false
    }
}
