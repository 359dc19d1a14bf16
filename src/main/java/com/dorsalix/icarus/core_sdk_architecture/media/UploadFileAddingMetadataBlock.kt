/*
 * Uploads one media item together with its metadata. When the metadata result is not a temp file,
 * the item's own file is uploaded and every step is passed to a single collector. Otherwise a copy
 * pointing at the temp file is uploaded first, and its final step is captured in a shared
 * reference. The temp file is then deleted, and the captured outcome decides what comes next: on
 * success the stored metadata is deleted, and on failure the upload is repeated with the original
 * file.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.feature_aws.UploadFileStep
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class UploadFileAddingMetadataBlock(
    private val metadataResult: AddMetadataResult,
    private val autoflyMedia: AutoflyMedia,
    private val manager: AutoflyUploadMediaManager,
    private val parent: LibraryItem
) {
    suspend operator fun invoke(collector: FlowCollector<UploadFileStep>) {
        if (metadataResult.isTempFile.not()) {
            manager.uploadFileWithRetry(
                autoflyMedia = autoflyMedia,
                parent = parent,
                metadata = metadataResult.metadata
            ).collect(UploadFileAddingMetadataCollector(collector, metadataResult, manager))
            return
        }

        // The original file is saved before the copy, so the fallback upload still points at it.
        val originalFile = autoflyMedia.file
        val lastResult = Ref.ObjectRef<UploadFileStep.Finished>()
        // Failure is the default, so if the temp upload never records a Finished step, the upload
        // is retried with the original file.
        lastResult.element = UploadFileStep.Finished(isSuccess = false)
        manager.uploadFileWithRetry(
            autoflyMedia = autoflyMedia.copy(file = metadataResult.file),
            parent = parent,
            metadata = metadataResult.metadata
        ).collect(UploadFileAddingMetadataResultCollector(collector, lastResult))
        // The temp file is deleted before the outcome is checked, on both success and failure.
        manager.deleteTempFile(metadataResult.file)

        val succ = lastResult.element
        if (succ.isSuccess) {
            // the upload was a success, we can delete the metadata
            metadataResult.metadata?.let { metadata ->
                manager.metadataUseCase.deleteMetadata(metadata)
            }
        } else {
            // the upload wasn't a success, retry with the original file
            manager.uploadFileWithRetry(
                autoflyMedia = autoflyMedia.copy(file = originalFile),
                parent = parent,
                metadata = metadataResult.metadata
            ).collect(UploadFileAddingMetadataRetryCollector(collector, metadataResult, manager))
        }
    }
}
