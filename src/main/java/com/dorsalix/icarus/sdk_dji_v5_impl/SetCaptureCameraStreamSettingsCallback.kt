package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import timber.log.Timber

/**
 * Completion callback used by SdkExecutorContractImplV5.setCaptureCameraStreamSettings.
 * Resumes with `true` if the error is null (success), `false` otherwise.
 */
internal class SetCaptureCameraStreamSettingsCallback(private val cont: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {
    override fun invoke(e: IDJIError?) {
        // Logged only on failure, before resuming, so the entry appears even if the coroutine was
        // already cancelled.
        e?.let { Timber.tag("CVIReset").w("Error resetting storage lens $e") }
        if (cont.isActive) cont.resume(e == null)
    }
}
