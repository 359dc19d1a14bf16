/*
 * Fetches metadata for a media item and writes it into the item's file. If the original rejects
 * it, the file is copied into the manager's temp folder and the copy is tried instead. The final
 * result, including whether a temp copy holds the metadata, goes into the shared Ref for the
 * launcher's caller.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.addAutoflyMetadata
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlin.jvm.internal.Ref

internal class AddMetadataToFileWork(
    private val result: Ref.ObjectRef<AddMetadataResult?>,
    private val manager: AutoflyUploadMediaManager,
    private val media: AutoflyMedia
) {
    suspend fun run() {
        val metadata: AutoflyMediaMetadata? = manager.getMetadataToMedia(file = media)
        // Default outcome is the original file, unchanged, and it is kept whenever metadata or the
        // file is null.
        var addResult = AddMetadataResult(
            isTempFile = false,
            file = media.file,
            metadata = metadata
        )

        val file = media.file
        if (metadata != null && file != null && file.addAutoflyMetadata(metadata).not()) {
            // First attempt to add metadata failed, fallback into using a copy file
            val tempFile = FileHelper.getFile(
                manager.tempFilesFolderPath,
                file.name
            )

            // overwrite = true replaces any existing file with the same name in the temp folder
            // instead of throwing.
            val copiedFile = file.copyTo(tempFile, overwrite = true)

            // If the copy also rejects the metadata, the result still points at the original with
            // isTempFile = false.
            if (copiedFile.addAutoflyMetadata(metadata)) {
                addResult = AddMetadataResult(
                    isTempFile = true,
                    file = copiedFile,
                    metadata = metadata
                )
            }
        }

        // Always set when run completes, whichever branch was taken.
        result.element = addResult
    }
}
