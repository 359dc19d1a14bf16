/*
 * Passes the CameraStreamSettingsInfo from an SDK read to a suspended caller unchanged, even when
 * an IDJIError is also reported.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import kotlin.coroutines.resume

class GetCaptureCameraStreamSettingsCallback(
    private val continuation: CancellableContinuation<CameraStreamSettingsInfo?>
) : (CameraStreamSettingsInfo?, IDJIError?) -> Unit {
    override fun invoke(cameraInfo: CameraStreamSettingsInfo?, error: IDJIError?) {
        // An error is only logged as a warning. The caller receives whatever cameraInfo arrived,
        // which may be null.
        if (error != null) Timber.tag("CVIReset").w("Error reading storage lenses $error")
        if (continuation.isActive) continuation.resume(cameraInfo)
    }
}
