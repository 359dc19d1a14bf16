/*
 * Maps any exception from the above-box altitude check to false, so a failed check reads the same
 * as the aircraft being below the threshold.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class AutostartExecutorCloseBoxWhenAboveBoxExceptionHandler(
    key: CoroutineContext.Key<*>,
    val result: Ref.ObjectRef<Any?>,
    private val i: Int
) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = false
    }
}
