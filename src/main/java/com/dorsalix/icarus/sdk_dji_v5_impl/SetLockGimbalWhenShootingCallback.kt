package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setLockGimbalWhenShooting.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetLockGimbalWhenShootingCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // Only the first invocation resumes; later or post-cancellation invocations return without
        // effect or exception.
        if (continuation.isActive) continuation.resume(e == null)
    }
}
