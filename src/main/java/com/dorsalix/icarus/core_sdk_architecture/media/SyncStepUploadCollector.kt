/*
 * Copies each sync step into repository.syncStep, and on Finished stores the upload outcome in the
 * shared SyncResult that both collectors and the exception handler write to.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector

class SyncStepUploadCollector<T>(
    private val repository: AutoflyMediaRepository<T>,
    private val syncResult: SyncResult
) : FlowCollector<SyncStep> {

    override suspend fun emit(value: SyncStep) {
        repository.syncStep = value
        if (value is SyncStep.Finished) {
            syncResult.uploadResult = value.syncResult
        }
    }
}
