package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setGcsControlMode.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetGcsControlModeCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // true means no error was reported; any error, whatever its kind, yields false here.
        if (continuation.isActive) continuation.resume(e == null)
    }
}
