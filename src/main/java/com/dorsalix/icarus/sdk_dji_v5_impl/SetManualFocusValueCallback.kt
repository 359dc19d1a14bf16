package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setManualFocusValue].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetManualFocusValueCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Resumes with true only when the SDK reports no error. The isActive check makes a repeat
        // call, or a call after cancellation, a no-op.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
