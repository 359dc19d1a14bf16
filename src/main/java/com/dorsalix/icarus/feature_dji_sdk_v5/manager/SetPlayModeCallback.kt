/*
 * Completion callback that resumes a suspended play-mode request and logs the requested mode on
 * both paths.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class SetPlayModeCallback(
    private val playMode: MegaphonePlayMode,
    private val cont: CancellableContinuation<Result<Unit>>
) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("set play mode $playMode success")
        cont.resumeWith(Result.success(Result.success(Unit)))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("set play mode $playMode failed: ${error.description()}")
        // Failure resumes the continuation exceptionally, so the suspended caller gets the
        // exception thrown at its suspension point instead of a failed inner Result.
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
