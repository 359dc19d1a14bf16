/*
 * Adapts a DJI completion callback to a suspended coroutine and logs each outcome: success resumes
 * with Result.success(Unit), and failure resumes with an Exception holding the error description,
 * which the caller receives as a throw.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class StopFileUploadCallback(private val cont: CancellableContinuation<Result<Unit>>) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract")
            .i("stop file upload success")
        // Resumes only while the continuation is active, so a callback arriving after cancellation
        // or an earlier resume is skipped.
        if (cont.isActive) cont.resume(Result.success(Unit))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract")
            .e("stop file upload failed: ${error.description()}")
        if (cont.isActive) cont.resumeWithException(Exception(error.description()))
    }
}
