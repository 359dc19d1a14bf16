/*
 * Resumes a suspended coroutine when a DJI completion callback fires: success gives
 * Result.success(Unit), and failure is logged and thrown into the coroutine as an Exception
 * carrying the error description.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

class StopPlayCallback(private val cont: CancellableContinuation<Result<Unit>>) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("stop play success")
        cont.resume(Result.success(Unit))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("stop play failed: ${error.description()}")
        cont.resumeWithException(Exception(error.description()))
    }
}
