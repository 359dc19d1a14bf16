package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setGimbalMode.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetGimbalModeCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(e: IDJIError?) {
        // Guarded so only the first callback counts; a repeated or late invocation is silently
        // ignored.
        if (continuation.isActive) continuation.resume(e == null)
    }
}
