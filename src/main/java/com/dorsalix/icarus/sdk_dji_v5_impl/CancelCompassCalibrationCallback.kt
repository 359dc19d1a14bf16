/*
 * Bridges an SDK completion callback to a suspended coroutine. A null IDJIError resumes it with
 * true, and any error resumes it with false.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class CancelCompassCalibrationCallback(
    private val continuation: CancellableContinuation<Boolean>
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
