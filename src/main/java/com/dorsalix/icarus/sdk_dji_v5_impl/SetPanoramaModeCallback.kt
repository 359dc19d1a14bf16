package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setPanoramaMode].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetPanoramaModeCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The caller sees false for any non-null error, without its detail. Inactive continuations
        // are skipped, so a duplicate callback cannot throw.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
