package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setPhotoFormat].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetPhotoFormatCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Success is signalled only by a null error. Checking isActive first keeps a cancelled or
        // already resumed continuation from being resumed again.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
