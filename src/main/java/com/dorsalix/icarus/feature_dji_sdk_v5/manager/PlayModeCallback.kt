/*
 * Turns the SDK's asynchronous play-mode query into a coroutine result. Each callback logs under
 * the MegaphoneContract tag and resumes the continuation it was given, mapping the SDK play mode
 * to the app's model on success.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.megaphone.PlayMode

import kotlin.Result
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import timber.log.Timber

internal class PlayModeCallback(
    private val cont: CancellableContinuation<Result<MegaphonePlayMode>>,
) : CommonCallbacks.CompletionCallbackWithParam<PlayMode> {

    override fun onSuccess(playMode: PlayMode) {
        Timber.tag("MegaphoneContract").i("get play mode: ${playMode.name}")
        cont.resume(Result.success(playMode.toAutoflyFormat()))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("get play mode failed: ${error.description()}")
        // The failure goes through resumeWith, so the suspended caller sees a thrown exception
        // carrying the SDK error description.
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
