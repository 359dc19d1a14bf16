/*
 * Resumes the coroutine waiting on the SDK result with true if the IDJIError is null and false
 * otherwise, unless the coroutine is already inactive.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class MoveGimbalCallback(
    private val continuation: CancellableContinuation<Boolean>
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
