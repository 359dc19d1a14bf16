/*
 * Handles a failure of the parallel upload flow: it logs the message, records an uploading-files
 * error on the shared upload result, and ends the flow with a Finished step.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

private class UploadErrorCollector(private val uploadResult: SyncFilesResult) {

    suspend fun invoke(collector: FlowCollector<SyncStep>, e: Throwable) {
        Timber.tag(AutoflyUploadMediaManager.TAG).e("Error at uploadFilesParallel: ${e.message}")
        // e.message can be null; the log line then shows the text null, and errorMessage is stored
        // as null.
        uploadResult.errorResult = (
            MediaSyncThrowable(
                code = MediaSyncErrorCode.ERROR_UPLOADING_FILES,
                errorMessage = e.message
            )
        )

        collector.emit(SyncStep.Finished(syncResult = SyncFilesResult()))
    }
}
