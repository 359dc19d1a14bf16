package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setShutterByIndex].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetShutterByIndexCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The result is a plain Boolean of error == null. The isActive check tolerates a cancelled
        // caller or a repeated SDK callback.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
