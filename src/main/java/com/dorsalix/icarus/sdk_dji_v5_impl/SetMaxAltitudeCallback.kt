package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setMaxAltitude].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetMaxAltitudeCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The error detail is dropped and only success or failure reaches the caller. A second
        // resume would throw, so inactive continuations are skipped.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
