package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class StartRealTimeRecordCallback(
    private val cont: CancellableContinuation<Result<Unit>>,
    private val impl: MegaphoneContractV5Impl
) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        // Failures while starting the recorder and encoder are passed to the caller
        val started = runCatching {
            // If the recorder throws, the encoder start is skipped and the caller is
            // resumed with a failed Result.
            impl.audioRecorderHandler?.start()
            impl.opusEncoder?.start()
        }
        started.exceptionOrNull()?.let {
            impl.stopRecorder()
            Timber.tag("MegaphoneContract").e(it, "start real time record failed")
            cont.resumeWith(Result.success(Result.failure(it)))
            return
        }
        Timber.tag("MegaphoneContract").i("start real time record success")
        cont.resumeWith(Result.success(Result.success(Unit)))
    }

    override fun onFailure(error: IDJIError) {
        // Stops the recorder before the caller resumes with the exception.
        impl.stopRecorder()
        Timber.tag("MegaphoneContract").e("start real time record failed: ${error.description()}")
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
