package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setRthSpeed].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetRthSpeedCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Only a null error counts as success. Once the continuation is no longer active, further
        // invocations from the SDK are silently dropped.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
