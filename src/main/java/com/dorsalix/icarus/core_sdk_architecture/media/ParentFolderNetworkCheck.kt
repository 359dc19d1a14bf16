/*
 * Checks connectivity before parent-folder work, reporting a waiting step and suspending until the
 * network is back when it is offline.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.channels.ProducerScope

private class ParentFolderNetworkCheck(
    private val manager: AutoflyUploadMediaManager,
    private val producer: ProducerScope<SyncStep>
) {
    suspend fun check(): Boolean {
        if (!manager.networkConnectivityManager.isNetworkAvailableNow()) {
            // trySend does not suspend, so if the channel cannot take the step right away the step
            // is dropped and the wait still goes ahead.
            producer.trySend(SyncStep.WaitingForNetwork)

            // Wait until get network
            return manager.awaitNetwork()
        }
        return true
    }
}
