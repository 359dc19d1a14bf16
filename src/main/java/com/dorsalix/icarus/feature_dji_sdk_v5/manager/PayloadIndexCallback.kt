/*
 * Turns the SDK's asynchronous payload-index query into a coroutine result. Each callback logs the
 * outcome and resumes the continuation it was given, converting the SDK index to the app's model
 * on success.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMegaphonePayloadIndex

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.megaphone.MegaphoneIndex

import kotlin.Result
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import timber.log.Timber

/**
 * A continuation can be resumed only once, so each instance must serve a single request.
 */
internal class PayloadIndexCallback(
    private val cont: CancellableContinuation<Result<MegaphonePayloadIndex>>,
) : CommonCallbacks.CompletionCallbackWithParam<MegaphoneIndex> {

    override fun onSuccess(index: MegaphoneIndex) {
        Timber.tag("MegaphoneContract").i("get payload index success: ${index.name}")
        cont.resume(Result.success(index.toMegaphonePayloadIndex()))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("get payload index failed: ${error.description()}")
        // Resuming with a failed Result makes the awaiting call throw this exception rather than
        // return a Result.failure value.
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
