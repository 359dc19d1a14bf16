/*
 * Completion callback for a start-play request that logs the outcome and resumes the waiting
 * coroutine, either normally with a successful Result or exceptionally with the SDK error
 * description.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class StartPlayCallback(
    private val cont: CancellableContinuation<Result<Unit>>
): CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("start play success")
        cont.resumeWith(Result.success(Result.success(Unit)))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("start play failed: ${error.description()}")
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
