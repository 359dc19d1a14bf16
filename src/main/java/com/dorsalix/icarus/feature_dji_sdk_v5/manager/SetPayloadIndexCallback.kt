/*
 * Completion callback for selecting the megaphone payload index that writes the chosen index into
 * the shared state of MegaphoneContractV5Impl before resuming the waiting coroutine.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.update
import timber.log.Timber

class SetPayloadIndexCallback(
    private val index: MegaphonePayloadIndex,
    private val impl: MegaphoneContractV5Impl,
    private val cont: CancellableContinuation<Result<Unit>>
) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        Timber.tag("MegaphoneContract").i("set payload index $index success")
        // The state is updated before resuming, so the caller already sees the new index when it
        // continues, and a failure leaves the stored index untouched.
        impl._stateFlow.update { it.copy(payloadIndex = index) }
        cont.resumeWith(Result.success(Result.success(Unit)))
    }

    override fun onFailure(error: IDJIError) {
        Timber.tag("MegaphoneContract").e("set payload index $index failed: ${error.description()}")
        cont.resumeWith(Result.failure(Exception(error.description())))
    }
}
