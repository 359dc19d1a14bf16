package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setThermalPalette].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetThermalPaletteCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Any error becomes false, without its detail. The isActive guard keeps late callbacks
        // after cancellation from resuming the continuation a second time.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
