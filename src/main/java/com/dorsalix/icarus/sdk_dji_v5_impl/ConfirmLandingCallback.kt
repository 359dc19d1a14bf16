/*
 * Completes the waiting coroutine with true when the SDK reports no IDJIError and with false when
 * it reports one.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ConfirmLandingCallback(private val continuation: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
