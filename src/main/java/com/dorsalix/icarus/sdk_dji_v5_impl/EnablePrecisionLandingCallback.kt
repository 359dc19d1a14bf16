/*
 * Implements the SDK's CompletionCallback interface instead of a function type. It resumes the
 * waiting coroutine with true from onSuccess and with false from onFailure.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class EnablePrecisionLandingCallback(
    private val continuation: CancellableContinuation<Boolean>
) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        if (continuation.isActive) continuation.resume(true)
    }

    /**
     * The error detail is dropped here, and the caller sees only false.
     */
    override fun onFailure(error: IDJIError) {
        if (continuation.isActive) continuation.resume(false)
    }
}
