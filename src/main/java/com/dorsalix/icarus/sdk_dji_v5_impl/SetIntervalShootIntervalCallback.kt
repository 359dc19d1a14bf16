package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setIntervalShootInterval.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetIntervalShootIntervalCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // Skipping inactive continuations keeps a duplicate invocation from throwing
        // IllegalStateException inside resume.
        if (cont.isActive) cont.resume(e == null)
    }
}
