/*
 * Starts one async sync per time range, waits for all of them, then appends each result to the
 * shared list under the mutex. How many ranges run at once is bounded by the semaphore inside
 * syncTimeRangeWithSemaphore, not by how many coroutines start.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.syncTimeRangesConcurrently(
    timeRanges: List<TimeRange>,
    semaphore: Semaphore,
    manager: AutoflyMediaMetadataSyncManager,
    syncResultsLock: Mutex,
    syncResults: MutableList<TimeRangeSyncResult>
) {
    // awaitAll keeps the input order, so results are added in timeRanges order. If any range
    // throws, awaitAll throws and no results are added.
    timeRanges.map {
        async { syncTimeRangeWithSemaphore(manager, semaphore, it) }
    }.awaitAll().forEach { result ->
        syncResultsLock.withLock {
            syncResults.add(result)
        }
    }
}
