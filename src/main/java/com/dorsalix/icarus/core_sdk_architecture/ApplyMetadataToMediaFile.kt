/*
 * Fills in a stored metadata record's missing creation time, file index and DJI file name from the
 * media file at the given index. It then saves the updated copy through the manager's use case.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.mainFieldsString
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.jvm.internal.Ref
import timber.log.Timber

suspend fun applyMetadataToMediaFile(
    mediaFiles: List<MediaFileExifMapper>,
    index: Ref.IntRef,
    manager: AutoflyMediaExifManager,
    metadataInstances: List<AutoflyMediaMetadata?>?
) {
    // The IntRef is only read here, never advanced. An index outside mediaFiles throws
    // IndexOutOfBoundsException.
    val file = mediaFiles[index.element]
    // look up the existing metadata entity for this file
    val metadata: AutoflyMediaMetadata?=
        metadataInstances?.filterNotNull()?.let { with(manager) { it.findForFile(file) } }
    // Null when metadataInstances is null or findForFile matches nothing; nothing is written then.
    if (metadata == null) {
        Timber.tag("AutoflyExifManager")
            .d("no metadata found for file: $file")
        return
    }
    // nothing to fill in when all fields are already set
    if (metadata.djiFileName != null && metadata.fileIndex != null && metadata.createdAt != null) {
        return
    }
    // fill missing fields from the file
    val copy = metadata.copy(
        createdAt = if (metadata.createdAt != null) metadata.createdAt else file.createdAt,
        fileIndex = if (metadata.fileIndex != null) metadata.fileIndex else file.fileIndex,
        djiFileName = if (metadata.djiFileName != null) metadata.djiFileName else file.djiFileName
    )
    // Only null fields take the file's values, e.g. createdAt set, fileIndex null keeps createdAt,
    // gets file.fileIndex.
    manager.mediaMetadataUseCase.updateMetadataEntity(copy)
    Timber.tag("AutoflyExifManager")
        .d("mapping file:\n$file\nto metadata\n${copy.mainFieldsString()}")
}
