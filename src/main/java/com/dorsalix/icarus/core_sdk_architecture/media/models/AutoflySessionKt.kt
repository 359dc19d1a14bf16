/*
 * Extension helpers over session lists: one joins their debug strings, and the other folds every
 * file's sync status into one folder-level status.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus

fun List<AutoflySession>.convertToString(): String {
    return this.joinToString("") { session -> session.toString() }
}

fun List<AutoflySession>.listStatus(): SyncFolderStatus {
    // Checks run in order. All files synced gives SYNCED. Nothing progressed gives NOT_SYNCED,
    // where FILE items may be DOWNLOADED or NEW and others only NEW. Anything else gives
    // PARTIALLY_SYNCED. An empty list reports SYNCED.
    val allSeesionsSyncStatus =
        if (this.all { session -> session.files.all { media -> media.syncStatus == MediaFileSyncStatus.SYNCED } }) SyncFolderStatus.SYNCED
        else if (this.all { session ->
                session.files.all { media ->
                    if (media.type == AutoflyMediaType.FILE)
                        (media.syncStatus == MediaFileSyncStatus.DOWNLOADED || media.syncStatus == MediaFileSyncStatus.NEW)
                    else
                        media.syncStatus == MediaFileSyncStatus.NEW
                }
            }) SyncFolderStatus.NOT_SYNCED
        else if (this.flatMap { session -> session.files }.isNotEmpty()) SyncFolderStatus.PARTIALLY_SYNCED
        else SyncFolderStatus.NOT_SYNCED
    return allSeesionsSyncStatus
}
