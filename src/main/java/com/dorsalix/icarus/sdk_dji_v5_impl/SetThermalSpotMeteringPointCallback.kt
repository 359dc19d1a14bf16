package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setThermalSpotMeteringPoint].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetThermalSpotMeteringPointCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The result is error == null, and the error itself is not forwarded. The guard makes
        // invocations after completion or cancellation a no-op.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
