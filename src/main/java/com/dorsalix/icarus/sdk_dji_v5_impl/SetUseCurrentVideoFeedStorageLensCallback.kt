package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Callback for the async DJI SDK operation started in [SdkExecutorContractImplV5.setUseCurrentVideoFeedStorageLens].
 *
 * Takes a [CancellableContinuation] which is resolved when this callback is invoked.
 */
internal class SetUseCurrentVideoFeedStorageLensCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Logging happens before the isActive check, so a failure is still recorded when the
        // caller has already been cancelled and nothing is resumed.
        if (error != null) Timber.tag("CVISetStorageLens").w("Error setting useCurrentVideoFeedStorageLens $error")
        if (continuation.isActive) continuation.resume(error == null)
    }
}
