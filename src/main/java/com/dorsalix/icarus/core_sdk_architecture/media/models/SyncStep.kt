package com.dorsalix.icarus.core_sdk_architecture.media.models

/**
 * Represents the current step in the media sync process
 */
sealed class SyncStep {
    /**
     * Initial idle state before any operation has started
     */
    object NotStarted : SyncStep()

    /**
     * Preparing for sync operation
     */
    object Preparing : SyncStep()

    /**
     * Waiting for auth token refresh
     */
    object WaitingForTokenRefresh : SyncStep()

    /**
     * Waiting for network connectivity
     */
    object WaitingForNetwork : SyncStep()

    /**
     * Preparing download
     */
    data class PreparingDownload(val stage: DownloadPrepStage) : SyncStep()

    /**
     * Downloading a file
     */
    data class DownloadingFile(
        val file: AutoflyMedia,
        val progress: LoadFilesProgress
    ) : SyncStep()

    /**
     * Files download phase finished
     */
    data class FilesDownloaded(
        val result: SyncFilesResult,
        val isUploadingNext: Boolean = true
    ) : SyncStep()

    /**
     * Creating folder
     */
    data class CreatingFolder(
        val folderName: String,
        val isParent: Boolean = false
    ) : SyncStep()

    /**
     * Creating turbine folder
     */
    data class CreatingTurbineFolder(
        val step: TurbineUploadStep,
        val folderName: String
    ) : SyncStep()

    /**
     * Uploading file
     */
    data class UploadingFile(
        val fileName: String,
        val folderName: String? = null,
        val progress: LoadFilesProgress
    ) : SyncStep()

    /**
     * File download finished
     */
    data class FileDownloaded(
        val file: AutoflyMedia,
        val isSuccess: Boolean
    ) : SyncStep()

    /**
     * File successfully uploaded
     */
    data class FileUploaded(val file: AutoflyMedia) : SyncStep()

    /**
     * File upload failed
     */
    data class FileNotUploaded(
        val file: AutoflyMedia,
        val throwable: Throwable? = null
    ) : SyncStep()

    /**
     * Retrying failed files
     */
    data class RetryingFailedFiles(
        val attempt: Int,
        val maxAttempts: Int,
        val fileCount: Int
    ) : SyncStep()

    /**
     * Sync operation completed
     */
    data class Finished(val syncResult: SyncFilesResult) : SyncStep()

    /**
     * Multiple parallel steps happening simultaneously
     */
    data class ParallelStep(val steps: List<SyncStep>) : SyncStep()
}
