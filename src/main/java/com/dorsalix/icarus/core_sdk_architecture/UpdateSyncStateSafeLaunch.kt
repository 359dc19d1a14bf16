/*
 * Saves one sync state by launching updateSyncStateSafeLaunchBody in a child coroutine with
 * UpdateSyncStateSafeLaunchHandler in its context, then joins it, so the caller continues only
 * after that job ends.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.MetadataSyncState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.updateSyncStateSafeLaunch(
    manager: AutoflyMediaMetadataSyncManager, 
    syncState: MetadataSyncState
) {
    val job = launch(UpdateSyncStateSafeLaunchHandler(CoroutineExceptionHandler.Key)) {
            updateSyncStateSafeLaunchBody(manager, syncState)
        }
    job.join()
}
