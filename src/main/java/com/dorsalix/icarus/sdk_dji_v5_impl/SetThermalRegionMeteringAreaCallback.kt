package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setThermalRegionMeteringArea].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetThermalRegionMeteringAreaCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Success means the SDK passed a null error. Inactive continuations are left alone, so a
        // repeated or late callback has no effect.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
