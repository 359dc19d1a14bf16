/*
 * Counts the media files on a storage volume and how many of them the sync database records as
 * synced. The directory comes from StorageManager; its media files are listed through FileHelper,
 * looked up in AutoflySyncDBManager and filtered with syncedFiles into a SummaryState.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.summary

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.storage.StorageManager

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.core_sdk_architecture.media.util.syncedFiles

import java.io.File

import timber.log.Timber

internal class MediaSyncSummaryDataProviderImpl(
    private val context: Application,
    private val syncCacheManager: AutoflySyncDBManager,
) : MediaSyncSummaryDataProvider {

    companion object {
        private const val TAG = "MediaSummaryProvider"
    }

    // The second storage volume is taken as the SD card, falling back to the first one
    override val sdDirectoryFile: File?
        get() = runCatching {
            val manager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            val storageVolumes = manager?.storageVolumes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val volume = storageVolumes?.getOrNull(1)
                // A second volume whose directory is null also falls back to the first volume.
                volume?.directory ?: storageVolumes?.firstOrNull()?.directory
            } else {
                // Before API 30 the volume path is read through reflection
                val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
                val getPath = storageVolumeClazz.getMethod("getPath")
                // With a single volume, getOrNull(1) is null, so the first volume's path is used.
                val sd = storageVolumes?.getOrNull(1)?.let { getPath.invoke(it) as? String }
                val directoryPath = sd ?: storageVolumes?.firstOrNull()?.let { getPath.invoke(it) as? String }
                directoryPath?.let { File(it) }
            }
        }.getOrNull()

    override suspend fun syncedFilesCount(): SummaryState {
        val sdDirectoryFile = sdDirectoryFile
        // The getter can return a path that is not present, so existence is checked before
        // listing.
        val isValidSdDirectory = sdDirectoryFile?.exists() == true
        if (!isValidSdDirectory) return SummaryState.NoSDCard

        val files = with(FileHelper) { sdDirectoryFile.innerMediaFilesList() }
        // Returns early with no database query when the directory holds no media files.
        if (files.isEmpty()) return SummaryState.DataAvailable(0, 0)

        val syncedItems = syncCacheManager.getSyncedItemsByFiles(files)
        // For example, 12 files with no synced records gives 0 synced of 12.
        if (syncedItems.isEmpty()) return SummaryState.DataAvailable(0, files.size)

        // For example, 10 files of which 7 match synced records gives DataAvailable(7, 10).
        val result = SummaryState.DataAvailable(files.syncedFiles(syncedItems).size, files.size)

        Timber.tag(TAG).i("Synced files count: ${result.synced}, total files count: ${result.total}")

        return result
    }


}
