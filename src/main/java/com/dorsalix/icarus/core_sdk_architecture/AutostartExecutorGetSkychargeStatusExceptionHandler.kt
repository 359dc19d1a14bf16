/*
 * Coroutine exception handler that stores FAILED in a shared result ref when the coroutine
 * carrying it throws, replacing its earlier value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

class AutostartExecutorGetSkychargeStatusExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The field is private, so the caller reads the outcome through its own reference.
        result.element =
            SkychargeExecuteResult.FAILED //if there is any exception, the action has failed
    }
}
