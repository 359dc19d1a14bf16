/*
 * Resumes its continuation with error == null, so success gives true. The isActive guard stops a
 * second resume from throwing.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ResetGimbalCallback(private val continuation: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
