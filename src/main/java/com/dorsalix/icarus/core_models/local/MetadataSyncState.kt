package com.dorsalix.icarus.core_models.local

/**
 * MetadataSyncState
 *
 * Metadata sync state class, used to remember position of user media items sync
 */
data class MetadataSyncState(
    val lastSyncedItemCreatedAt: Long,
    val userId: String,
    val teamId: String
)
