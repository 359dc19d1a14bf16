/*
 * Handles a failed retry attempt by clearing the reference that the attempt writes its result
 * into.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler

class OnDestroyRetryExceptionHandler<T>(
        private val result: Ref.ObjectRef<T?>,
        private val i: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * The reference object is shared with the launcher, so this write is what the launcher
         * sees after its join.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
                // a failed attempt leaves no result
                result.element = null
        }
}
