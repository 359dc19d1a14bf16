package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.MetadataSyncState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.updateSyncStateLaunchDefault1(
    manager: AutoflyMediaMetadataSyncManager, 
    syncState: MetadataSyncState
) {
    val job = launch(UpdateSyncStateLaunchDefault1Handler(CoroutineExceptionHandler.Key)) {
            updateSyncStateLaunchDefault1Body(manager, syncState)
        }
    // Waiting on the job means stored states are written before this returns, unless the body
    // throws.
    job.join()
}
