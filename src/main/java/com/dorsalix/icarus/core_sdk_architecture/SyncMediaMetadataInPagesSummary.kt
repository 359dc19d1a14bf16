/*
 * Runs the paged media-metadata sync, then saves a last-synced timestamp and logs a summary.
 * invoke hands the time ranges, semaphore, manager, lock and shared result list to
 * syncMediaMetadataInPagesWorker, then reads the collected results to pick the timestamp.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

import timber.log.Timber

internal class SyncMediaMetadataInPagesSummary(
    private val syncResults: List<TimeRangeSyncResult>,
    private val manager: AutoflyMediaMetadataSyncManager,
    private val maxConcurrency: Int,
    private val timeRanges: kotlin.collections.List<Pair<Long, Long>>,
    private val semaphore: Semaphore,
    private val syncResultsLock: Mutex,
) : suspend () -> Unit {

    override suspend fun invoke() {
        // coroutineScope returns only after any children launched in it finish, so the steps below
        // read results once the worker is done.
        coroutineScope {
            syncMediaMetadataInPagesWorker(
                timeRanges,
                semaphore,
                manager,
                syncResultsLock,
                syncResults,
            )
        }

        // Calculate the safe lastSyncedTime
        val sortedResults = syncResults.sortedBy { it.syncKey }
        val firstFailureIndex = sortedResults
            .indexOfFirst { !it.success }
        // Example: results with keys 1, 2 and 3 where key 3 failed give index 2, so only keys 1
        // and 2 count toward the saved time.
        val validResults = if (firstFailureIndex == -1) {
            syncResults
        } else {
            sortedResults.take(firstFailureIndex)
        }

        val safeLastSyncedTime = validResults.maxOfOrNull { it.lastSyncedTime }
        // If no failures found, use current time. Otherwise, use the safe timestamp.
        val finalTimestampToSave = if (firstFailureIndex == -1) {
            // With no failures, the current time replaces the results' maximum.
            System.currentTimeMillis()
        } else {
            safeLastSyncedTime
        }
        // Save the last synced timestamp when one is known
        if (finalTimestampToSave != null) {
            manager.saveLastSyncedTime(finalTimestampToSave)
        }

        // Log summary
        val successfulJobs = syncResults.count { it.success }
        val totalItemsProcessed = syncResults.sumOf { it.totalItemsProcessed }
        Timber.tag("MetadataSyncManager")
            .d("syncMediaMetadataInPages: Completed sync - $successfulJobs/$maxConcurrency jobs successful, $totalItemsProcessed total items processed")
    }

}
