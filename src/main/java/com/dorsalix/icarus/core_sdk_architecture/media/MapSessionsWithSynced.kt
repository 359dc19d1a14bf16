package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession

import kotlin.jvm.internal.Ref

/**
 * Loads downloaded media file names from storage (or none when [AutoflyMediaManager.ifFileMediaType])
 * and the synced file names from the database, then stores in [result] copies of [sessions]
 * with each file's `syncStatus` set to SYNCED, DOWNLOADED or NEW.
 */
internal suspend fun mapSessionsWithSynced(
    manager: AutoflyMediaManager<*>,
    sessions: List<AutoflySession>?,
    result: Ref.ObjectRef<List<AutoflySession>?>
) {
    // File media types skip the storage lookup, so their files are never marked DOWNLOADED.
    val downloadedMediaFileName = if (manager.ifFileMediaType) {
        listOf()
    } else {
        manager.internalStorageManager.getInternalDownloadedMediaFiles()
            .map { it.fileNameWithoutExtension }
    }
    val syncedItems =
        manager.dbManager
            .getSyncedItemsBySessions(sessions.orEmpty())
            .map { it.filename }
    // Null sessions give an empty list, so result is never null after this.
    result.element = sessions?.map { session ->
        val listFiles = session.files.map { file ->
            val isDownloaded = if (manager.ifFileMediaType) false else downloadedMediaFileName.contains(file.fileNameWithoutExtension)
            file.copy(
                syncStatus = when {
                    // SYNCED takes priority over DOWNLOADED. Both checks match names without
                    // extension.
                    syncedItems.contains(file.fileNameWithoutExtension) -> MediaFileSyncStatus.SYNCED
                    isDownloaded -> MediaFileSyncStatus.DOWNLOADED
                    else                                                             -> MediaFileSyncStatus.NEW
                }
            )
        }
        // isSyncing is kept only while the repository still reports syncing. Progress is always
        // reset.
        session.copy(
            files = listFiles,
            downloadProgress = null,
            uploadProgress = null,
            isSyncing = if (manager.mediaRepository.syncStatus.isSyncing) session.isSyncing else false
        )
    }.orEmpty()
}
