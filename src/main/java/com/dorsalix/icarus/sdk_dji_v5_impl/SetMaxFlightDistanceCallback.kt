package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setMaxFlightDistance].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetMaxFlightDistanceCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // A null error means success. Skipping inactive continuations avoids the exception a
        // second resume throws when the SDK calls back twice.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
