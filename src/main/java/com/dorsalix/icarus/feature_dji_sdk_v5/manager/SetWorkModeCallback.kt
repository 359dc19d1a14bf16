/*
 * Completion callback for switching the megaphone work mode that logs the requested mode and
 * resumes the waiting coroutine.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class SetWorkModeCallback(
    private val workMode: MegaphoneWorkMode,
    private val cont: CancellableContinuation<Result<Unit>>
) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("set work mode $workMode success")
        cont.resumeWith(Result.success(Result.success(Unit)))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("set work mode failed: ${error.description()}")
        // Unlike GetWorkModeCallback, failure here resumes exceptionally, so callers must catch
        // the exception rather than inspect a failed Result.
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
