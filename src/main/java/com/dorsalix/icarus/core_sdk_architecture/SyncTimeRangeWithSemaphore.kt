/*
 * Syncs one time range while holding a semaphore permit, so the permit count caps how many ranges
 * run at once.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.sync.Semaphore

internal suspend fun syncTimeRangeWithSemaphore(
    manager: AutoflyMediaMetadataSyncManager,
    semaphore: Semaphore,
    range: TimeRange
): TimeRangeSyncResult {
    semaphore.acquire()
    try {
        if (!manager.networkManager.isNetworkAvailable()) {
            // With no network, returns without calling syncTimeRange: a false flag, the range's
            // fromTime and 0.
            return TimeRangeSyncResult(range.jobIndex, range, false, range.fromTime, 0)
        }
        return manager.syncTimeRange(range)
    } finally {
        semaphore.release()
    }
}
