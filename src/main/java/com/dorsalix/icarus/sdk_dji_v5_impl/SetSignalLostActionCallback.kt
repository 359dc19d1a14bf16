package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setSignalLostAction].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetSignalLostActionCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // A non-null error resumes with false and its detail is discarded. Callbacks that reach an
        // inactive continuation are ignored rather than resumed.
        if (continuation.isActive) continuation.resume(error == null)
    }
}
