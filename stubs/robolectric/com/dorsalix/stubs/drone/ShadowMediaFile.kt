/*
 * Stand-in for the download of a file from the aircraft's card (dji.v5.manager.datacenter.media.
 * MediaFile.pullOriginalMediaFileFromCamera), native code in the SDK: the bytes are those of the local
 * file that the Aircraft state holds for it, from the given offset, in one piece. Its thumbnail and
 * preview are that file read as an image.
 */
package com.dorsalix.stubs.drone

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileDownloadListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(MediaFile::class, isInAndroidSdk = false)
class ShadowMediaFile {
    @RealObject
    private lateinit var media: MediaFile

    @Implementation
    fun pullOriginalMediaFileFromCamera(offset: Long, listener: MediaFileDownloadListener) {
        val file = Aircraft.mediaFile(media)
        if (!Aircraft.connected || file == null || !file.isFile) {
            return listener.onFailure(DJICommonError.FACTORY.build(DJICommonError.DISCONNECTED))
        }
        val bytes = file.readBytes()
        listener.onStart()
        val rest = bytes.copyOfRange(offset.toInt().coerceIn(0, bytes.size), bytes.size)
        listener.onRealtimeDataUpdate(rest, offset)
        listener.onProgress(bytes.size.toLong(), bytes.size.toLong())
        listener.onFinish()
    }

    @Implementation
    fun pullThumbnailFromCamera(callback: CommonCallbacks.CompletionCallbackWithParam<Bitmap>) = pullImage(callback)

    @Implementation
    fun pullPreviewFromCamera(callback: CommonCallbacks.CompletionCallbackWithParam<Bitmap>) = pullImage(callback)

    private fun pullImage(callback: CommonCallbacks.CompletionCallbackWithParam<Bitmap>) {
        val image = Aircraft.mediaFile(media)?.takeIf { Aircraft.connected }?.let { BitmapFactory.decodeFile(it.path) }
        if (image == null) callback.onFailure(DJICommonError.FACTORY.build(DJICommonError.EXECUTION_FAILED)) else callback.onSuccess(image)
    }

    @Implementation
    fun stopPullOriginalMediaFileFromCamera(callback: CommonCallbacks.CompletionCallback?) = callback?.onSuccess()
}
