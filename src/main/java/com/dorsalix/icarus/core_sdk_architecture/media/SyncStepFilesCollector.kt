/*
 * Copies each sync step into repository.syncStep, and on FilesDownloaded keeps the download result
 * in the shared SyncResult, where SyncWithSdkExceptionHandler later reads its error.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector

class SyncStepFilesCollector<T>(
    private val repository: AutoflyMediaRepository<T>,
    private val syncResult: SyncResult
) : FlowCollector<SyncStep> {

    override suspend fun emit(value: SyncStep) {
        repository.syncStep = value
        if (value is SyncStep.FilesDownloaded) {
            syncResult.downloadResult = value.result
        }
    }
}
