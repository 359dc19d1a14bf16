package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Logs a failed download under the repository tag and reports it downstream as a FilesDownloaded
 * step carrying an unexpected-error result, rather than rethrowing.
 */
internal suspend fun FlowCollector<SyncStep>.emitDownloadFailure(e: Throwable) {
    Timber.tag(AutoflyMediaRepository.TAG).e(e, "download: failed")
    val result = SyncFilesResult().apply {
        // Falls back to a fixed user-facing message when the exception carries no message of its
        // own.
        errorResult = MediaSyncThrowable(MediaSyncErrorCode.ERROR_UNEXPECTED,
            e.message ?: "Couldn't read media files from the drone. Please try again.")
    }
    emit(SyncStep.FilesDownloaded(result))
}
