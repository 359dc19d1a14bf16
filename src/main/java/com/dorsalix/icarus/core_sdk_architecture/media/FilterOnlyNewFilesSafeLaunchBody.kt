/*
 * Marks each given media file SYNCED, DOWNLOADED or NEW using database upload records and the
 * locally downloaded files, then stores only the NEW ones in the shared result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_database.models.UploadedFileEntity
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.util.isMediaSynced
import kotlin.jvm.internal.Ref

/**
 * Stores in [result] the files that are neither synced nor downloaded yet.
 */
internal class FilterOnlyNewFilesSafeLaunchBody<T>(
  private val result: Ref.ObjectRef<List<AutoflyMedia>>,
  private val repository: AutoflyMediaRepository<T>,
  private val files: List<AutoflyMedia>?,
) {

  suspend fun execute() {
    val internalStorage = repository.internalStorageManager.getInternalDownloadedMediaFiles()
    val syncedDbFileNames = repository.dbManager.getSyncedItemsByMedia(files ?: emptyList())
      .map(UploadedFileEntity::filename)

    result.element = if (files != null) files.map { media ->
      val isDownloaded = internalStorage.isMediaSynced(media)
      media.copy(
        syncStatus = when {
          // The database check comes first, so a file that is both uploaded and downloaded counts
          // as SYNCED; names are matched without their extension.
          syncedDbFileNames.contains(element = media.fileNameWithoutExtension) -> MediaFileSyncStatus.SYNCED
          isDownloaded -> MediaFileSyncStatus.DOWNLOADED
          else -> MediaFileSyncStatus.NEW
        }
      )
    }.filter { media -> media.syncStatus == MediaFileSyncStatus.NEW }
    else {
      // A null list gives an empty result, but both lookups above still run first.
      emptyList()
    }
  }
}
