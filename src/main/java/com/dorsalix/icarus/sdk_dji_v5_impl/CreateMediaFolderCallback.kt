/*
 * Resumes a waiting coroutine with true when no IDJIError is reported. On failure it first logs
 * the error together with the folder name and the owner's currentCamera.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import kotlin.coroutines.resume

class CreateMediaFolderCallback(
    private val name: String,
    private val owner: SdkExecutorContractImplV5,
    private val continuation: CancellableContinuation<Boolean>
) : (IDJIError?) -> Unit {
    override fun invoke(error: IDJIError?) {
        // The error is logged before the isActive check, so it is recorded even when no coroutine
        // is still waiting.
        if (error != null) {
            Timber.e("createMediaFolder($name, ${owner.currentCamera}): $error")
        }
        if (continuation.isActive) continuation.resume(error == null)
    }
}
