package com.dorsalix.icarus.core_sdk_architecture

// Data class to track individual page sync results
internal data class SyncPageResult(
    val pageIndex: Int,
    val success: Boolean,
    val lastSyncedTime: Long?
)
