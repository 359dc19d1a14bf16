/*
 * Runs syncInPagesBlock in a child coroutine that carries the discarding exception handler. The
 * function suspends until that coroutine completes, so the caller sees the shared syncResults only
 * once the block has finished.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

internal suspend fun CoroutineScope.syncInPagesLaunch(
    syncResults: MutableList<TimeRangeSyncResult>,
    manager: AutoflyMediaMetadataSyncManager,
    maxConcurrency: Int,
    timeRanges: List<TimeRange>,
    semaphore: Semaphore,
    syncResultsLock: Mutex
) {
    // Every argument passes straight through, and the caller still owns the list, semaphore and
    // lock. Calling join is what makes this function wait rather than return right after the
    // launch.
    launch(SafeLaunchOrNullExceptionHandler()) {
        syncInPagesBlock(
            syncResults,
            manager,
            maxConcurrency,
            timeRanges,
            semaphore,
            syncResultsLock
        )
    }.join()
}
