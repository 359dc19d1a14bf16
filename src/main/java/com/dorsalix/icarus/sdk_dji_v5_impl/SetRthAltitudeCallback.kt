package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setRthAltitude].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetRthAltitudeCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The result is true when error is null and false otherwise. The guard prevents a second
        // resume from throwing IllegalStateException.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
