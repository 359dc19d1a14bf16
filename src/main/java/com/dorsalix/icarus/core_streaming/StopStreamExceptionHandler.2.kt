package com.dorsalix.icarus.core_streaming

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Puts null into the shared result when the stop coroutine throws, so a failed stop reads as null.
 */
class StopStreamExceptionHandler(
    private val result: Ref.ObjectRef<Unit?>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // a failed stop leaves no result
        result.element = null
    }
}
