/*
 * Runs one media-metadata sync pass and allows only one run at a time. SyncMediaMetadataBlock
 * checks and sets manager.isSyncInProgress under manager.syncLock, then runs SyncMediaMetadataWork
 * on the IO dispatcher. The work takes a window from the last synced item time, but no earlier
 * than defaultTimeFrom, up to now. It counts the items in that window, syncs the range in pages,
 * and clears the flag at the end.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SyncMediaMetadataBlock(private val manager: AutoflyMediaMetadataSyncManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.syncLock.withLock {
            // The check and the set share one locked section, so two concurrent callers cannot
            // both start; the second caller returns at once.
            if (manager.isSyncInProgress) return
            manager.isSyncInProgress = true
        }

        withContext(context = Dispatchers.IO, block = SyncMediaMetadataWork(manager = manager))
    }
}

internal class SyncMediaMetadataWork(
    private val manager: AutoflyMediaMetadataSyncManager,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val syncState = manager.userSyncState()
        val lastSyncedTime = syncState?.lastSyncedItemCreatedAt ?: 0L
        // Example: with no saved state, lastSyncedTime is 0 and defaultTimeFrom is used; a saved
        // time later than defaultTimeFrom wins.
        val effectiveStartTime = maxOf(lastSyncedTime, manager.defaultTimeFrom)
        val syncEndTime = System.currentTimeMillis()

        // Count the items in the sync window; a failed count leaves it null
        var totalCount: Int? = null
        // supervisorScope keeps a failed count from cancelling this coroutine, and the empty
        // handler absorbs the error, so paging still runs.
        supervisorScope {
            val countJob = launch(CoroutineExceptionHandler { _, _ -> }) {
                totalCount = manager.dbUseCase.getMetadataCountInRange(
                    effectiveStartTime, syncEndTime
                )
            }
            countJob.join()
        }

        // A missing count is passed as 0 items.
        try {
            manager.syncMediaMetadataInPages(
                startTime = effectiveStartTime, endTime = syncEndTime, itemsInRange = totalCount ?: 0
            )
        } finally {
            // Clear the in-progress flag under the sync lock, also when the sync fails or is cancelled
            withContext(NonCancellable) {
                manager.syncLock.withLock {
                    manager.isSyncInProgress = false
                }
            }
        }
    }

}
