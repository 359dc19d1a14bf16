package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Second completion callback used by SdkExecutorContractImplV5.setCameraZoom.
 * Resumes the coroutine with `true` (success) when the error is null.
 */
internal class SetCameraZoomFallbackCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {
    override fun invoke(e: IDJIError?) {
        // Any non-null error maps to false; the error itself is dropped, not logged or rethrown.
        if (cont.isActive) cont.resume(e == null)
    }
}
