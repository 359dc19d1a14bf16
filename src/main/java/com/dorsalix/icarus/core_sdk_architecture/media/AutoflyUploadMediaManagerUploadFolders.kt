package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.safeLaunchWithRetry
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

private suspend fun AutoflyUploadMediaManager.uploadFolders(
    filesToUpload: List<AutoflyMedia>,
    parentUploadName: String,
    scope: ProducerScope<SyncStep>
) {
    Timber.tag(AutoflyUploadMediaManager.TAG).i("uploadFiles: filesToUpload:\n$filesToUpload")
    scope.trySend(SyncStep.Preparing)
    val result = SyncFilesResult()
    val mediaFiles = filesToUpload.flatMap { FileHelper.innerMediaFilesList(it.file, true) }

    // fall back to the original files when preparing them did not produce a result
    val preparedFiles = safeLaunchWithRetry { prepareFilesForUpload(mediaFiles) } ?: mediaFiles
    // Directories are left out so the count covers files only.
    result.allFilesCount = preparedFiles.count { !it.isDirectory }

    val parentFolderResponse = getFolder(parentUploadName) ?: createFolderGuarded(
        parentUploadName,
        {
            scope.trySend(SyncStep.WaitingForNetwork)
            awaitNetwork()
        },
        { createFolder(parentUploadName) }
    )
    // The sync stops before any upload, with nothing synced and allFilesCount already set.
    if (parentFolderResponse == null) {
        Timber.tag(AutoflyUploadMediaManager.TAG)
            .e("uploadFolders: couldn't create parent folder $parentUploadName, aborting sync")
        result.errorResult = MediaSyncThrowable(
            MediaSyncErrorCode.ERROR_UPLOADING_FILES,
            "Couldn't create the upload folder. Files will be uploaded on the next sync."
        )
        scope.trySend(SyncStep.Finished(result))
        return
    }

    // one blade resolver and one set of maps are shared by every pass; only the
    // per-file fallback flag changes between passes
    val bladeResolver = missionsHistoryManager.newBladeInspectionResolver(preparedFiles)
    val directoryFolderPaths = mediaFiles.asSequence().filter { it.isDirectory }.map { it.path }.toHashSet()
    val backend = UploadPassContext(
        parentFolder = parentFolderResponse,
        directoryFolderPaths = directoryFolderPaths,
        fallbackNewInspectionPerFile = false,
        subFolderPathMap = ConcurrentHashMap(),
        folderFloat = ConcurrentHashMap(),
        folderUpload = ConcurrentHashMap(),
        uploadedFiles = ConcurrentHashMap()
    )

    // initial pass plus up to retriesMax retry passes over the files that failed
    val retriesMax = 3
    val syncedOverall = mutableListOf<AutoflyMedia>()
    var leftOverall: List<AutoflyMedia> = emptyList()
    var currentFilesToUpload: List<File> = preparedFiles
    var retryPass = 0
    while (true) {
        var roundResult: SyncFilesResult? = null
        // Only the last retry pass (retryPass 3 of 3, the fourth pass overall) switches to the
        // per-file new-inspection fallback; passes 0 to 2 keep it off.
        val roundBackend = backend.copy(
            fallbackNewInspectionPerFile = retryPass >= retriesMax
        )
        uploadFilesParallel(currentFilesToUpload, bladeResolver, roundBackend)
            .buffer(10, BufferOverflow.DROP_OLDEST)
            .catch { exception ->
                Timber.tag(AutoflyUploadMediaManager.TAG).e(
                    "uploadFolders: failed to upload files, error is:\n$exception"
                )
                // Other exceptions are kept as an upload error, and a later pass's error replaces
                // an earlier one.
                result.errorResult = exception as? MediaSyncThrowable ?: MediaSyncThrowable(
                    MediaSyncErrorCode.ERROR_UPLOADING_FILES,
                    "Some files couldn't be uploaded. They'll upload on the next sync."
                )
            }
            .collect { state ->
                when (state) {
                    is UploadFileState.Started -> {
                        Timber.tag(AutoflyUploadMediaManager.TAG).i("uploadFolders: started")
                    }
                    is UploadFileState.Finished -> {
                        roundResult = state.result
                        Timber.tag(AutoflyUploadMediaManager.TAG).i(
                            "uploadFolders: pass finished, synced: ${state.result.syncedFiles.size}, left: ${state.result.notSyncedFiles.size}"
                        )
                        // A pass does not report Finished; the combined result is sent once at the end.
                    }

                    is UploadFileState.Progress -> {
                        scope.trySend(SyncStep.UploadingFiles(progress = state.progress))
                    }
                }
            }

        // With no Finished state, for example when the flow failed, the loop stops and the
        // previous pass's leftovers stay reported as left.
        val finishedRound = roundResult ?: break
        syncedOverall += finishedRound.syncedFiles
        // This is replaced, not added to, because each pass retries only the previous pass's
        // leftovers, so the last pass's leftovers are the final ones.
        leftOverall = finishedRound.notSyncedFiles
        // Entries without a file are still reported as left, but they are not retried.
        currentFilesToUpload = finishedRound.notSyncedFiles.mapNotNull { it.file }
        // At most four passes run: the first pass plus three retries.
        if (currentFilesToUpload.isEmpty() || retryPass >= retriesMax) break

        retryPass++
        Timber.tag(AutoflyUploadMediaManager.TAG).i(
            "uploadFolders: retry pass $retryPass for ${currentFilesToUpload.size} failed files"
        )
        scope.trySend(
            SyncStep.RetryingFailedFiles(retryPass, retriesMax, currentFilesToUpload.size)
        )
        eventsManager?.provideEvent(
            AutoflyEvent.MediaSyncRetried(syncSessionId, retryPass, retriesMax, currentFilesToUpload.size)
        )
        if (!networkConnectivityManager.isNetworkAvailableNow()) {
            scope.trySend(SyncStep.WaitingForNetwork)
            eventsManager?.provideEvent(
                AutoflyEvent.MediaSyncStalled(syncSessionId, "network", null)
            )
        }
        // give connectivity time to come back; if never, stop and report what is left
        if (!awaitNetwork()) {
            Timber.tag(AutoflyUploadMediaManager.TAG).w("uploadFolders: network still unavailable, stopping retries")
            break
        }
    }

    result.syncedFiles = syncedOverall
    result.notSyncedFiles = leftOverall
    // only report a connectivity failure once files have actually been left behind
    if (leftOverall.isNotEmpty() && !networkConnectivityManager.isNetworkAvailableNow()) {
        // A network error is set only if no earlier error was recorded.
        result.errorResult = result.errorResult ?: MediaSyncThrowable(
            MediaSyncErrorCode.ERROR_NETWORK_UNAVAILABLE,
            "Some files couldn't be uploaded because the network was unavailable. They'll upload on the next sync."
        )
    }

    // best-effort cleanup of the temp files folder; never fail the sync over it
    runCatching { File(tempFilesFolderPath).deleteRecursively() }

    scope.trySend(SyncStep.Finished(result))
}
