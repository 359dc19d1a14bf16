/*
 * Forwards each upload step downstream and, after a successful finished step, deletes the metadata
 * held in the shared result.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.feature_aws.UploadFileStep
import kotlinx.coroutines.flow.FlowCollector

internal class UploadFileAddingMetadataRetryCollector(
    private val collector: FlowCollector<UploadFileStep>,
    private val metadataResult: AddMetadataResult,
    private val manager: AutoflyUploadMediaManager
) : FlowCollector<UploadFileStep> {
    override suspend fun emit(step: UploadFileStep) {
        collector.emit(step)
        if (step is UploadFileStep.Finished && step.isSuccess) {
            // Null metadata skips the delete, and an unsuccessful finished step leaves the
            // metadata stored.
            metadataResult.metadata?.let { manager.metadataUseCase.deleteMetadata(it) }
        }
    }
}
