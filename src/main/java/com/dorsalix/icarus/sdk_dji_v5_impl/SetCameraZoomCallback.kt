package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setCameraZoom.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetCameraZoomCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // A late or repeated callback becomes a no-op instead of resuming twice and throwing.
        if (cont.isActive) cont.resume(e == null)
    }
}
