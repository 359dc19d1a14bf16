package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setHomeLocation.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetHomeLocationCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // Resumes at most once: after cancellation or an earlier resume, isActive is false and
        // this returns.
        if (continuation.isActive) continuation.resume(e == null)
    }
}
