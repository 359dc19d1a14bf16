/*
 * Completion callback for a volume request that resumes the waiting coroutine with a successful
 * Result, or exceptionally with the SDK error description, and logs nothing.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation

class SetVolumeCallback(
    private val cont: CancellableContinuation<Result<Unit>>
): CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        cont.resumeWith(Result.success(Result.success(Unit)))
    }

    override fun onFailure(error: IDJIError) {
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
