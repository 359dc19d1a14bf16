package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setVideoFrameRate].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetVideoFrameRateCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Only a null error yields true. Skipping inactive continuations avoids an
        // IllegalStateException if the SDK calls back more than once.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
