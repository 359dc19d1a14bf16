/*
 * Handles a newly created media item: it looks up stored metadata with the same file index and
 * creation time and, only when none matches, reads EXIF metadata, sends a new-image event, stores
 * the metadata and marks mapping incomplete.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

internal suspend inline fun AutoflyMediaExifManager.onNewMediaCreatedCoroutine(
    mediaIndex: Int,
    createdAt: Long,
) {
    var metadataExists = false
    supervisorScope {
        // The handler swallows errors from the lookup child, so a failed query leaves
        // metadataExists false and the media is treated as new.
        launch(CoroutineExceptionHandler { _, _ -> }) {
            val metadatas = mediaMetadataUseCase.getMetadataByAvailableData(fileIndex = mediaIndex, createdAt = createdAt)
            metadataExists =
                metadatas.any { it.createdAt == createdAt && it.fileIndex == mediaIndex } == true
        }.join()
    }
    if (metadataExists) {
        Timber.tag("AutoflyExifManager").d("media with index $mediaIndex already added, skip")
        return
    }
    val mediaMetadata = exifDataSource.mediaMetadata(mediaIndex, createdAt)
    eventsManager.provideEvent(AutoflyEvent.NewImageTaken(mediaMetadata))
    mediaMetadataUseCase.addMetadata(mediaMetadata).also {
        markMetadataMappingIncomplete()
        printNewMetadataAdded(mediaIndex, createdAt, it)
    }
}
