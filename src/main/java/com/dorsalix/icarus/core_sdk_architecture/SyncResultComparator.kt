/*
 * Compares time-range sync results by lastSyncedTime alone, in ascending order; no other field
 * affects the result.
 */
package com.dorsalix.icarus.core_sdk_architecture

class SyncResultComparator<T> : Comparator<TimeRangeSyncResult> {
    override fun compare(o1: TimeRangeSyncResult, o2: TimeRangeSyncResult): Int {
        return compareValues(o1.lastSyncedTime, o2.lastSyncedTime)
    }
}
