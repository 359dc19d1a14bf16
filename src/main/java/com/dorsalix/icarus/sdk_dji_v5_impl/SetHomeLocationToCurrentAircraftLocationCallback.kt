package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setHomeLocationToCurrentAircraftLocation.
 * Resumes with `true` if the error is null (success), `false` otherwise.
 */
internal class SetHomeLocationToCurrentAircraftLocationCallback(
    private val cont: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // A reported error resumes with false rather than an exception, so callers never see its
        // details.
        if (cont.isActive) cont.resume(e == null)
    }
}
