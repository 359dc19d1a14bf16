/*
 * Turns the SDK's asynchronous work-mode query into a resumed coroutine. On success it converts
 * the SDK WorkMode with toAutoflyFormat, and on failure it passes on the SDK error description.
 * Both paths log under the MegaphoneContract tag.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.megaphone.WorkMode
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class GetWorkModeCallback(
    private val cont: CancellableContinuation<Result<MegaphoneWorkMode>>
) : CommonCallbacks.CompletionCallbackWithParam<WorkMode> {
    override fun onSuccess(workMode: WorkMode) {
        Timber.tag("MegaphoneContract").i("get work mode: ${workMode.name}")
        // The outer success resumes the caller normally, and the inner Result carries the
        // converted mode.
        cont.resumeWith(Result.success(Result.success(workMode.toAutoflyFormat())))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("get work mode failed: ${error.description()}")
        // Resumes with a failed Result, so the caller handles it rather than getting it thrown.
        cont.resumeWith(Result.success(Result.failure(Exception(error.description()))))
    }
}
