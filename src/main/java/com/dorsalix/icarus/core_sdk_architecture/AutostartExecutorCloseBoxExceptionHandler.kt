/*
 * Turns any exception in the coroutine carrying this handler into a FAILED outcome, stored in the
 * shared ref that the launching code reads after join.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class AutostartExecutorCloseBoxExceptionHandler(
    key: CoroutineContext.Key<*>,
    val result: Ref.ObjectRef<Any?>,
    private val i: Int
) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Replaces any value stored before the exception.
        result.element = SkychargeExecuteResult.FAILED
    }
}
