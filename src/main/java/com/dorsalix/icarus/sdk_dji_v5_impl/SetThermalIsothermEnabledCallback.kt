package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setThermalIsothermEnabled].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetThermalIsothermEnabledCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The caller receives true only for a null error. Resuming is skipped once the
        // continuation is inactive, so duplicates cannot throw.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
