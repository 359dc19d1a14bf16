package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setGimbalPitchAngle.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetGimbalPitchAngleCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // The error is not logged here or passed on, so callers see only false on failure.
        if (continuation.isActive) continuation.resume(e == null)
    }
}
