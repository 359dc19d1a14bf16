package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setMaxFlightDistanceEnabled].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetMaxFlightDistanceEnabledCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The Boolean is true exactly when error is null. The isActive guard ignores callbacks
        // that arrive after the waiting coroutine was cancelled.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
