/*
 * Reduces a list of file items to one overall sync status.
 */
@file:JvmName("FileItemKt")

package com.dorsalix.icarus.core_sdk_architecture.media.models

fun List<FileItem>.listStatus(): SyncFolderStatus {
    // Checks run in order, so an empty list yields SYNCED; a list mixing only SYNCED, NOT_SYNCED
    // or null statuses yields NOT_SYNCED.
    return when {
        all { it.syncStatus == SyncFolderStatus.SYNCED } -> SyncFolderStatus.SYNCED
        all { it.syncStatus == SyncFolderStatus.NOT_SYNCED } -> SyncFolderStatus.NOT_SYNCED
        any { it.syncStatus == SyncFolderStatus.PARTIALLY_SYNCED } -> SyncFolderStatus.PARTIALLY_SYNCED
        else -> SyncFolderStatus.NOT_SYNCED
    }
}
