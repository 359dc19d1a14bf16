package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setAuxTopLightMode.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetAuxTopLightModeCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    /**
     * Skipped once the coroutine is cancelled or already resumed, since a second resume would
     * throw IllegalStateException.
     */
    override fun invoke(e: IDJIError?) {
        if (continuation.isActive) continuation.resume(e == null)
    }
}
