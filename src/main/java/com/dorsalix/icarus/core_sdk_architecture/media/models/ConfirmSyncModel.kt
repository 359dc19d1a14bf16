/*
 * Holds one folder's name, its sync status, and its synced and total item counts.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

data class ConfirmSyncModel(
    val status: SyncFolderStatus,
    val syncedCount: Int,
    val totalCount: Int,
    val folderName: String,
)
