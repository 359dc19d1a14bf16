/*
 * Resumes the waiting coroutine with true on a null IDJIError and with false otherwise.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class CancelLandingCallback(private val continuation: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // Skips coroutines that were cancelled or already resumed, so a late or repeated callback
        // has no effect.
        if (continuation.isActive)
            continuation.resume(error == null)
    }
}
