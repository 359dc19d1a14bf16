package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setFocusTarget.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetFocusTargetCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // A result arriving after the awaiting coroutine was cancelled is discarded here rather
        // than delivered.
        if (cont.isActive) cont.resume(e == null)
    }
}
