package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setMeteringPoint].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetMeteringPointCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Collapses the SDK result into a Boolean, with true only for a null error. Late or
        // repeated invocations are ignored.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
