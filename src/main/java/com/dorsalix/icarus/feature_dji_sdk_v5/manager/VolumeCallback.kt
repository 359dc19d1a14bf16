/*
 * Delivers the megaphone volume reported by the SDK to a waiting coroutine, without any logging.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

import kotlin.Result
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class VolumeCallback(
    private val cont: CancellableContinuation<Result<Int>>,
) : CommonCallbacks.CompletionCallbackWithParam<Int> {

    /**
     * The volume is passed on unchanged, with no range check.
     */
    override fun onSuccess(volume: Int) {
        cont.resume(Result.success(volume))
    }

    override fun onFailure(error: IDJIError) {
        // Arrives at the awaiting caller as Result.failure.
        cont.resume(Result.failure(Exception(error.description())))
    }
}
