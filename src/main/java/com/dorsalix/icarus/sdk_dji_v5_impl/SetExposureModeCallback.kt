package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setExposureMode.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetExposureModeCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // Without this guard a duplicate callback would throw IllegalStateException out of resume
        // into the caller.
        if (cont.isActive) cont.resume(e == null)
    }
}
