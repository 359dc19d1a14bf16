package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setVideoLedOffWhenShooting].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetVideoLedOffWhenShootingCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The SDK error collapses to false, and its detail is lost. The isActive check ignores
        // callbacks arriving after the coroutine stopped waiting.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
