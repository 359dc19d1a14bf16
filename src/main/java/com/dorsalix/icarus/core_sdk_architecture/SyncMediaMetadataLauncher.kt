/*
 * Launches SyncMediaMetadataBlock in the given scope with SyncMediaMetadataExceptionHandler in its
 * context, then joins the job so invoke returns only after the sync pass ends.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SyncMediaMetadataLauncher(private val manager: AutoflyMediaMetadataSyncManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(
            context = SyncMediaMetadataExceptionHandler(CoroutineExceptionHandler.Key, manager = manager),
            block = SyncMediaMetadataBlock(manager = manager)
        ).join()
    }
}
