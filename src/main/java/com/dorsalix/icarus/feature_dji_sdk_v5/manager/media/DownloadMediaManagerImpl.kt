/*
 * Streams original media files from the drone's camera into a local folder and reports progress as
 * a flow of DownloadFileResult values. downloadFile first resolves a per-directory folder with
 * mediaDownloadDir. It then opens the target file for appending and asks the SDK for bytes
 * starting at the file's current length, so an interrupted download continues where it stopped.
 * The SDK listener writes each chunk, emits progress, and closes the flow on finish, on failure or
 * on a write error. awaitClose then closes the streams, stops an unfinished pull and deletes any
 * file that did not complete.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import android.app.Application

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyDownloadMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.DownloadFileResult
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMilliseconds

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileDownloadListener

import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

import timber.log.Timber

class DownloadMediaManagerImpl(context: Application) : AutoflyDownloadMediaManager<MediaFile>(context) {

    /**
     * Uses the same last-dot split as fileExtension: "DJI_0001.MP4" gives "DJI_0001" here and
     * "MP4" there. With no dot, both return the whole name.
     */
    override fun MediaFile.nameWithoutExtension(): String = fileName.substringBeforeLast('.')

    override fun MediaFile.fileExtension(): String = fileName.substringAfterLast('.')

    /**
     * The outcome of the stop request is ignored in both callbacks. awaitClose calls this when the
     * flow ends before the SDK reported finish or failure.
     */
    override fun stopFetchingFile(file: MediaFile) {
        file.stopPullOriginalMediaFileFromCamera(object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {}
            override fun onFailure(error: IDJIError) {}
        })
    }


    override suspend fun downloadFile(file: MediaFile?, targetDir: File): Flow<DownloadFileResult> {
        // A null file, or a folder that cannot be resolved, yields a single failed Finished result
        // instead of throwing.
        if (file == null) return flowOf(DownloadFileResult.Finished(isSuccess = false))

        val downloadDir = mediaDownloadDir(file, targetDir) ?: return flowOf(
            DownloadFileResult.Finished(isSuccess = false)
        )

        return callbackFlow {
            val targetFile = File(downloadDir, file.fileName)
            // Resume after any data already written to the target file
            val startOffset = if (targetFile.exists()) targetFile.length() else 0L

            // The FileOutputStream is opened with append set to true, which matches startOffset.
            // If 4,096 bytes already exist, the pull starts at 4,096 and the new bytes go after
            // them.
            val fos = SentryFileOutputStream.Factory.create(FileOutputStream(targetFile, true), targetFile, true)
            val bos = BufferedOutputStream(fos)

            // isFinished means the SDK ended the pull itself, so there is nothing to stop.
            // isComplete is set only by onFinish while the channel is still open. Any other ending
            // deletes the target file.
            var isFinished = false
            var isComplete = false

            file.pullOriginalMediaFileFromCamera(startOffset, object : MediaFileDownloadListener {

                override fun onStart() = Unit

                // Bytes are written in arrival order and position is not used. A write error ends
                // the download as failed.
                override fun onRealtimeDataUpdate(data: ByteArray, position: Long) {
                    runCatching {
                        bos.write(data)
                        bos.flush()
                    }.onFailure {
                        Timber.tag("DownloadManager").e(it, "write failed for ${file.fileName}")
                        trySend(DownloadFileResult.Finished(isSuccess = false))
                        // isFinished stays false on this path, so awaitClose also asks the camera
                        // to stop sending.
                        close()
                    }
                }

                override fun onProgress(total: Long, current: Long) {
                    // trySend drops an update when the channel is full or closed, rather than
                    // blocking the SDK callback.
                    trySend(DownloadFileResult.InProgress(current.toFloat(), total.toFloat()))
                }

                override fun onFinish() {
                    isFinished = true
                    // If a write error already closed the channel, isClosedForSend is true. The
                    // file then stays incomplete and is deleted even though the SDK finished.
                    isComplete = !isClosedForSend
                    trySend(DownloadFileResult.Finished(isSuccess = true))
                    close()
                }

                override fun onFailure(error: IDJIError) {
                    isFinished = true
                    trySend(DownloadFileResult.Finished(isSuccess = false))
                    close()
                }
            })

            // This runs both on a normal close and when the collector cancels. The buffered stream
            // is closed before the file stream it wraps, and each close failure is swallowed so
            // the cleanup after it still runs.
            awaitClose {
                runCatching { bos.close() }
                runCatching { fos.close() }
                if (!isFinished) stopFetchingFile(file)
                if (!isComplete) {
                    runCatching { targetFile.delete() }
                }
            }
        }.flowOn(Dispatchers.IO)
    }


    /**
     * Reuses the first subfolder whose name ends with "_" plus dirIndex; for dirIndex 3 that is a
     * folder ending in "_3". If none matches, or listFiles returns null, it builds "DJI_<formatted
     * date>_3" from the file's date. Any exception, including a failed mkdirs, is logged and
     * turned into null.
     */
    private fun mediaDownloadDir(file: MediaFile, generalDir: File): File? {
        return runCatching {
            val dirSuffix = "_${file.dirIndex}"

            val downloadDirectory = generalDir.listFiles { pathname: File ->
                pathname.isDirectory && pathname.name.endsWith(dirSuffix)
            }?.firstOrNull() ?: run {
                val cameraIndexStr = DateUtil.dateFormattedPatterned(file.date.toMilliseconds())
                File(generalDir.absolutePath, "DJI_$cameraIndexStr$dirSuffix")
            }

            if (!downloadDirectory.exists()) {
                val created = downloadDirectory.mkdirs()
                if (!created) {
                    throw IllegalStateException("Failed to create media download directory: ${downloadDirectory.absolutePath}")
                }
            }

            downloadDirectory
        }.getOrElse {
            Timber.tag("DownloadManager").e(it, "mediaDownloadDir failed for ${file.fileName} in ${generalDir.absolutePath}")
            null
        }
    }
}
