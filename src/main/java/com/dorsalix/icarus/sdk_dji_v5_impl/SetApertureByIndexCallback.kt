/*
 * Completes a suspended call with true on a null IDJIError and with false on an error. After
 * cancellation the callback does nothing.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SetApertureByIndexCallback(
    private val continuation: CancellableContinuation<Boolean>
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
