package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setPhotoRatio].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetPhotoRatioCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The error detail is not passed on, only its presence. A callback after cancellation or
        // completion does nothing, because of the isActive check.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
