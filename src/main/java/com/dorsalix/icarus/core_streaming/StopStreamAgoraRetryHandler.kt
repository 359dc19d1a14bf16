/*
 * Exception handler for the agoraClient stop coroutine that writes null into the shared result
 * holder when it receives a failure.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

internal class StopStreamAgoraRetryHandler(
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A stop that throws therefore reads the same as a missing client: null.
        result.element = null
    }
}
