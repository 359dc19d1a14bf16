/*
 * Downloads a list of media one file at a time into a shared directory and reports each stage as a
 * flow of DownloadFilesStep values. downloadMedia resolves the directory and hands off to
 * downloadFilesCoroutine. For each file, that method sends a start step, relays the subclass's
 * byte progress, then sends the file's outcome. It ends with one Finished step that splits the
 * files into synced and not-synced lists. A file whose download flow throws is logged, counted as
 * not downloaded, and the loop moves on.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.idleTimeout
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.LoadFilesProgress
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncFilesResult
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import timber.log.Timber

abstract class AutoflyDownloadMediaManager<T>(private val context: Application){
    companion object {
        private const val DOWNLOAD_IDLE_TIMEOUT_MS = 15_000L
        private val TAG = "AutoflyDownloadMediaManager"
    }

    abstract fun T.nameWithoutExtension(): String
    abstract fun T.fileExtension(): String

    /**
     * Subclasses supply the per-file transfer as a flow of InProgress and Finished events, and the
     * loop below collects it to completion before starting the next file.
     */
    abstract suspend fun downloadFile(file: T?, targetDir: File): Flow<DownloadFileResult>
    abstract fun stopFetchingFile(file: T)

    suspend fun downloadMedia(
        mediaList: List<AutoflyMedia>
    ): Flow<DownloadFilesStep> {
        // The path string is the DJI_MEDIA folder under the app's external Downloads directory,
        // and FileHelper turns it into the File that every download targets.
        val mainDirectory =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + File.separator + "DJI_MEDIA"
        return downloadFilesCoroutine(mediaList, FileHelper.createOrGetMainDirectory(mainDirectory))
    }

    private suspend fun downloadFilesCoroutine(
        files: List<AutoflyMedia>,
        targetDir: File
    ): Flow<DownloadFilesStep> =
        channelFlow {
            var i = 0
            val downloadResult = SyncFilesResult()
            val filesCnt = files.size
            Timber.tag(TAG).i("starting downloading ${files.size} files...")
            while (i < files.size) {
                trySend(
                    DownloadFilesStep.InProgress(
                        file = files[i],
                        progress = LoadFilesProgress(
                            currentIndex = i + 1,
                            totalFilesCount = filesCnt
                        )
                    )
                )
                // Reset for each file, and it stays false if the flow throws or completes without
                // a successful Finished event.
                var isDownloaded = false
                downloadFile(
                    files[i].djiMediaFile as T,
                    targetDir,
                ).idleTimeout(
                    DOWNLOAD_IDLE_TIMEOUT_MS,
                ).catch { cause ->
                    Timber.tag(TAG).w(cause, "download failed for ${files[i].name}, continuing")
                    isDownloaded = false
                }.collect {
                    if (it is DownloadFileResult.InProgress) {
                        // Byte counts become MB by dividing by 1_000_000, so 2_500_000 of
                        // 10_000_000 gives 2.5 of 10.0. currentIndex is 1-based, so the third of
                        // five files reports 3 of 5.
                        trySend(
                            DownloadFilesStep.InProgress(
                                file = files[i],
                                progress = LoadFilesProgress(
                                    currentIndex = i + 1,
                                    totalFilesCount = filesCnt,
                                    currentProgressMb = it.progress / 1_000_000f,
                                    totalFileSizeMb = it.total / 1_000_000f
                                )
                            )
                        )
                    } else {
                        // Every non-progress event overwrites the flag, so the last such event
                        // decides the outcome.
                        if (it is DownloadFileResult.Finished && it.isSuccess) {
                            isDownloaded = true
                        } else {
                            isDownloaded = false
                        }
                    }
                }
                // Sent for every file, whether it succeeded or not, once its flow has finished.
                trySend(
                    DownloadFilesStep.FileDownloaded(
                        file = files[i],
                        isSuccess = isDownloaded
                    )
                )
                // Each add replaces the list with a fresh copy. Successful files are recorded as
                // DOWNLOADED and failed ones as NEW.
                if (isDownloaded) {
                    downloadResult.syncedFiles = downloadResult.syncedFiles.toMutableList().also {
                        it.add(
                            files[i].copy(syncStatus = MediaFileSyncStatus.DOWNLOADED)
                        )
                    }
                } else {
                    downloadResult.notSyncedFiles = downloadResult.notSyncedFiles.toMutableList().also {
                        it.add(files[i].copy(syncStatus = MediaFileSyncStatus.NEW))
                    }
                }
                i++
            }
            Timber.tag(TAG)
                .i("downloading ${files.size} files finished. downloaded = ${downloadResult.syncedFiles.size}; not downloaded = ${downloadResult.notSyncedFiles.size}")
            // An empty input list skips the loop and still ends with this single Finished step
            // carrying the untouched SyncFilesResult.
            trySend(DownloadFilesStep.Finished(result = downloadResult))
        }
}
