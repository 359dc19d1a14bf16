package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setFocusMode.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetFocusModeCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // The result is only success or failure; no error detail reaches the awaiting coroutine.
        if (cont.isActive) cont.resume(e == null)
    }
}
