package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SyncMediaMetadataBlock(private val manager: AutoflyMediaMetadataSyncManager) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The check and set share one lock, so concurrent callers cannot both start; later callers
        // return immediately.
        manager.syncLock.withLock {
            if (manager.isSyncInProgress) return
            manager.isSyncInProgress = true
        }

        // The work runs on IO after the lock is released.
        withContext(context = Dispatchers.IO, block = SyncMediaMetadataWork(manager = manager))
    }
}
