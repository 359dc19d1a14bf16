/*
 * Turns the SDK's error-or-null completion into true or false for the waiting coroutine, resuming
 * it only while it remains active.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SetAeLockEnabledCallback(
    private val continuation: CancellableContinuation<Boolean>
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
