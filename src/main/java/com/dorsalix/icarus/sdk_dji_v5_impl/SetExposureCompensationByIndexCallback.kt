package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setExposureCompensationByIndex.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetExposureCompensationByIndexCallback(
    private val cont: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // isActive turns false after cancellation or a first resume, so any further invocation
        // does nothing.
        if (cont.isActive) cont.resume(e == null)
    }
}
