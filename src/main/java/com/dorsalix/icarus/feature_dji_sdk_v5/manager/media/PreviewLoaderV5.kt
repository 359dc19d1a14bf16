/*
 * Loads bitmaps for media stored on a DJI v5 camera, turning the SDK's callback-based thumbnail,
 * preview and original-file pulls into suspending calls. Each method unwraps the DJI MediaFile
 * from AutoflyMedia. It resolves to null when that file is missing, is not a MediaFile, or the
 * pull fails. Every resume is guarded by isActive, so a callback that arrives after cancellation
 * does nothing. Cancelling a preview or full-image pull asks the camera to stop the transfer;
 * cancelling a thumbnail pull does not.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.preview.MediaPreviewLoader
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileDownloadListener
import java.io.ByteArrayOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PreviewLoaderV5 : MediaPreviewLoader {
    override suspend fun pullThumbnail(mediaFile: AutoflyMedia?): Bitmap? {
        val mediaFile = mediaFile?.djiMediaFile as? MediaFile
        return suspendCancellableCoroutine { continuation ->
            if (mediaFile?.thumbNail != null) {
                val bitmap = mediaFile.thumbNail
                if (continuation.isActive) continuation.resume(bitmap)
            } else if (mediaFile != null) {
                // No cancellation handler is set here, so the camera request keeps running after
                // cancellation and its result is dropped.
                mediaFile.pullThumbnailFromCamera(object : CommonCallbacks.CompletionCallbackWithParam<Bitmap> {
                    override fun onSuccess(bitmap: Bitmap?) {
                        if (continuation.isActive) continuation.resume(bitmap)
                    }

                    override fun onFailure(error: IDJIError) {
                        if (continuation.isActive) continuation.resume(null)
                    }
                })
            } else {
                if (continuation.isActive) continuation.resume(null)
            }
        }
    }

    override suspend fun pullFullImage(mediaFile: AutoflyMedia?): Bitmap? {
        // Input that is not a MediaFile returns before any stream or coroutine is created.
        val mediaFile = mediaFile?.djiMediaFile as? MediaFile ?: return null

        // Either final callback sets this flag, so a cancellation only asks the camera to stop
        // while the transfer is still under way.
        var isFinished = false

        return suspendCancellableCoroutine { continuation ->
            val outputStream = ByteArrayOutputStream()

            mediaFile.pullOriginalMediaFileFromCamera(0, object : MediaFileDownloadListener {
                override fun onStart() {}

                // Chunks are appended in the order they arrive; the position argument is not used.
                override fun onRealtimeDataUpdate(data: ByteArray?, position: Long) {
                    if (data != null) {
                        outputStream.write(data)
                    }
                }

                override fun onProgress(total: Long, current: Long) {}

                override fun onFinish() {
                    isFinished = true

                    val imageBytes = outputStream.toByteArray()
                    outputStream.reset()

                    // decodeByteArray returns null for bytes it cannot decode as an image, such as
                    // a video file. The caller then sees null, just as on a failed download.
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    if (continuation.isActive) continuation.resume(bitmap)
                }

                override fun onFailure(error: IDJIError?) {
                    isFinished = true

                    outputStream.reset()

                    if (continuation.isActive) continuation.resume(null)
                }
            })

            // This runs on cancellation only. A finished or failed transfer needs no stop call.
            continuation.invokeOnCancellation {
                if (!isFinished) {
                    mediaFile.stopPullOriginalMediaFileFromCamera(null)
                }
            }
        }
    }

    override suspend fun pullPreview(mediaFile: AutoflyMedia?): Bitmap? {
        val mediaFile = mediaFile?.djiMediaFile as? MediaFile ?: return null

        return suspendCancellableCoroutine { continuation ->
            mediaFile.pullPreviewFromCamera(object : CommonCallbacks.CompletionCallbackWithParam<Bitmap> {
                override fun onSuccess(bitmap: Bitmap?) {
                    if (continuation.isActive) continuation.resume(bitmap)
                }

                override fun onFailure(error: IDJIError) {
                    if (continuation.isActive) continuation.resume(null)
                }
            })

            // The stop request is sent even if the preview already arrived, and its outcome is
            // ignored.
            continuation.invokeOnCancellation {
                mediaFile.stopPullPreviewFromCamera(object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        // Do nothing
                    }

                    override fun onFailure(djiError: IDJIError) {
                        // Do nothing
                    }
                })
            }
        }
    }
}
