/*
 * Adapts the SDK's megaphone status callback to a suspended coroutine. It logs each outcome and
 * resumes the given continuation with either the status converted to the app's model or the SDK
 * error.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneStatus
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.megaphone.MegaphoneStatus as DJIMegaphoneStatus

import kotlin.Result
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import timber.log.Timber

/**
 * A continuation can be resumed only once, so an instance must serve a single request.
 */
internal class StatusCallback(
    private val cont: CancellableContinuation<Result<MegaphoneStatus>>,
) : CommonCallbacks.CompletionCallbackWithParam<DJIMegaphoneStatus> {

    override fun onSuccess(status: DJIMegaphoneStatus) {
        Timber.tag("MegaphoneContract").i("get status success: ${status.name}")
        cont.resume(Result.success(status.toAutoflyFormat()))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("get status failed: ${error.description()}")
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
