package com.dorsalix.icarus.core_sdk_architecture

// Data class to track individual job results
data class TimeRangeSyncResult(
    val jobIndex: Int,
    val timeRange: TimeRange,
    val success: Boolean,
    val lastSyncedTime: Long,
    val totalItemsProcessed: Int
)
