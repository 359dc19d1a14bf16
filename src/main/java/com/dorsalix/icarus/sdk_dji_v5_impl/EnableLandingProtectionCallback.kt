/*
 * Turns the SDK's optional IDJIError into a Boolean success result for a suspended coroutine,
 * resuming it only while it is still active.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class EnableLandingProtectionCallback(private val continuation: CancellableContinuation<Boolean>) :
    (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        if (continuation.isActive) continuation.resume(error == null)
    }
}
