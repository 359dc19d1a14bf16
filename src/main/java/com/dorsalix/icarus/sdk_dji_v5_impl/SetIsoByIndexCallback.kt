package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setIsoByIndex.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetIsoByIndexCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // false covers every error; which error occurred is not kept or logged.
        if (cont.isActive) cont.resume(e == null)
    }
}
