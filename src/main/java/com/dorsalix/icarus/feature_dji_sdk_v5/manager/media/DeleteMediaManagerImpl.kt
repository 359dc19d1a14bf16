/*
 * Supplies the drone-side pieces that the shared delete manager base class needs for the SDK's
 * media files: a file's name without extension, its creation time in milliseconds, and a
 * suspending delete on the aircraft. The context, the sync managers and the user config are not
 * used here and are passed straight to the base class.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import android.app.Application

import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyDeleteMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMilliseconds
import com.dorsalix.icarus.feature_user_config.UserConfigManager

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaManager

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class DeleteMediaManagerImpl(
    context: Application,
    syncMediaManager: SyncSDKManagerImpl,
    syncCacheManager: AutoflySyncDBManager,
    userConfigManager: UserConfigManager,
) : AutoflyDeleteMediaManager<MediaFile>(
    context = context,
    syncMediaManager = syncMediaManager,
    syncCacheManager = syncCacheManager,
    userConfigManager = userConfigManager
) {

    /**
     * Cuts at the last dot, so "DJI_0001.JPG" becomes "DJI_0001". A name with no dot is returned
     * whole.
     */
    override fun MediaFile.fileNameWithoutExtension(): String = fileName.substringBeforeLast('.')
    override fun MediaFile.fileCreatedAt(): Long = date.toMilliseconds()

    override suspend fun deleteFilesFromDrone(files: List<MediaFile>): Boolean {
        // An empty list counts as success without calling the SDK, so there is no callback to wait
        // for.
        if (files.isEmpty()) {
            return true
        }

        // Turns the SDK completion callback into a suspend result: success gives true and any SDK
        // error gives false. The error itself is dropped. The isActive checks keep a late or
        // repeated callback from resuming twice.
        return suspendCancellableCoroutine { continuation ->
            MediaManager.getInstance().deleteMediaFiles(files, object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }

                override fun onFailure(error: IDJIError) {
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                }
            })
        }
    }
}
