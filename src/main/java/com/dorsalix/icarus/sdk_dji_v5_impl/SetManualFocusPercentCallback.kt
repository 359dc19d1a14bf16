package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setManualFocusPercent.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetManualFocusPercentCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // Without the isActive check, a second invocation would throw IllegalStateException
        // because the continuation was already resumed.
        if (cont.isActive) cont.resume(e == null)
    }
}
