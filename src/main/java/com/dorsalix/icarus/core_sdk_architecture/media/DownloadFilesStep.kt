/*
 * Models the events of a file download: progress for one file, the outcome for one file, or the
 * overall sync result.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.LoadFilesProgress
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult

sealed class DownloadFilesStep {
    /**
     * Pairs one file with its current LoadFilesProgress.
     */
    data class InProgress(
        val file: AutoflyMedia,
        val progress: LoadFilesProgress
    ) : DownloadFilesStep()

    /**
     * isSuccess false marks a failed download of this file.
     */
    data class FileDownloaded(
        val file: AutoflyMedia,
        val isSuccess: Boolean
    ) : DownloadFilesStep()

    /**
     * Holds the overall SyncFilesResult.
     */
    data class Finished(val result: SyncFilesResult) : DownloadFilesStep()
}
