package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setStorageLens].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetStorageLensCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The error is logged before the isActive check, so it is recorded even when the waiting
        // caller was already cancelled or resumed.
        if (error != null) Timber.tag("CVISetStorageLens").w("Error setting storage lens $error")
        if (continuation.isActive) continuation.resume(error == null)
    }
}
