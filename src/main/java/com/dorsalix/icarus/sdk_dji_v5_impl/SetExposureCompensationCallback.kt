package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import timber.log.Timber

/**
 * Completion callback used by SdkExecutorContractImplV5.setExposureCompensation.
 * Logs failures with the EV, compensation value and camera index.
 * Resumes with `true` if the error is null (success), `false` otherwise.
 */
internal class SetExposureCompensationCallback(
    private val ev: Float,
    private val value: CameraExposureCompensation,
    private val camera: ComponentIndexType,
    private val cont: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {

    override fun invoke(e: IDJIError?) {
        // Logged whether or not the coroutine is still waiting, so a failure after cancellation
        // still leaves a trace.
        e?.let {
            Timber.tag("ExposureCompensation")
                .e("setExposureCompensation($ev -> $value, $camera): $it")
        }
        // Resumes at most once; later calls are ignored.
        if (cont.isActive) cont.resume(e == null)
    }
}
