/*
 * Resumes a suspended coroutine from a DJI completion callback and logs each outcome under the
 * MegaphoneContract tag.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class StopRealTimeRecordCallback(private val cont: CancellableContinuation<Result<Unit>>) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("appendEOFToRealTimeData success")
        cont.resume(Result.success(Unit))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("appendEOFToRealTimeData failed: ${error.description()}")
        // Failure is delivered as a thrown Exception rather than Result.failure, so the waiting
        // caller only ever receives a successful Result.
        cont.resumeWithException(Exception(error.description()))
    }
}
