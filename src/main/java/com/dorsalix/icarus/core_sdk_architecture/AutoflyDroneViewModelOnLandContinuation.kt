/*
 * Holds the suspend state of onLand between resumptions. The suppression lets this file extend
 * ContinuationImpl, which the standard library marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation state for the onLand suspend implementation.
internal class AutoflyDroneViewModelOnLandContinuation(
    private val model: AutoflyDroneViewModel,
    continuation: Continuation<*>?,
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    /**
     * The spill fields keep onLand's locals while it is suspended, and label records where it
     * stopped.
     */
    var spill0: Any? = null
    var spill1: Any? = null
    var label: kotlin.Int = 0
    var result: Any? = null

    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        result = `$result`
        // -2147483648 sets only the sign bit, so the low bits that hold the resume point stay
        // intact when onLandSuspendImpl gets this object back.
        label = label or -2147483648
        return AutoflyDroneViewModel.onLandSuspendImpl(model, this)
    }
}
