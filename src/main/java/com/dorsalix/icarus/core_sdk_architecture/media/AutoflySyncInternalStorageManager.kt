/*
 * Lists the media files stored under DJI_MEDIA inside the app's external Downloads directory and
 * merges that listing into a list of media to upload. Both methods read the folder through
 * FileHelper inside runCatching, and any exception leads to a fallback: an empty list for the
 * listing, and the input list unchanged for the merge.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.djiTimeFromFileName
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import java.io.File

class AutoflySyncInternalStorageManager(
    private val context: Application
) : BaseManager() {
    private fun storageLocation(): String {
        // If the external files directory is unavailable, the null path is interpolated as the
        // text "null".
        val downloadFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        return "$downloadFolder${File.separator}DJI_MEDIA"
    }

    fun getInternalDownloadedMediaFiles(): List<AutoflyMedia> {
        return runCatching {
            val mainDirectory =
                FileHelper.createOrGetMainDirectory(storageLocation())
            FileHelper.innerMediaFilesList(mainDirectory).map {
                AutoflyMedia(
                    type = AutoflyMediaType.FILE,
                    name = it.name,
                    syncStatus = MediaFileSyncStatus.DOWNLOADED,
                    createdAt = it.name.djiTimeFromFileName() ?: it.lastModifiedSecure(),
                    file = it
                )
            }
        }.getOrDefault(emptyList())
    }

    fun mapFilesToUploadWithInternal(toUpload: List<AutoflyMedia>): List<AutoflyMedia> {
        return runCatching {
            val mainDirectory =
                FileHelper.createOrGetMainDirectory(
                    storageLocation()
                )
            val filesInInternalStorage =
                FileHelper.innerMediaFilesList(mainDirectory)
            // When several listed files share a name, the first one wins.
            val filesInInternalStorageMap =
                filesInInternalStorage
                    .groupBy {
                        it.name
                    }
                    .mapValues { entry ->
                        entry.value.first()
                    }
            // Media whose name matches a stored file get that file attached; the rest keep
            // whatever file they already had.
            val mapped = toUpload.map { media ->
                filesInInternalStorageMap[media.name]?.let { media.copy(file = it) } ?: media
            }
            // Only media with no file or with a file directly in the main directory are kept;
            // media in other folders are represented below by their folder.
            val collected = mapped.filter {
                val parentPath = it.file?.parentFile?.absolutePath
                parentPath == null || parentPath == mainDirectory.absolutePath
            }.toMutableList()
            // Each parent folder other than the main directory appears once; for example, two
            // media in folder a and one in folder b give two folder entries.
            val outdatedInternalFilesFolders = mapped
                .mapNotNull { it.file?.parentFile }
                .distinctBy { it.absolutePath }
                .filter { it.absolutePath != mainDirectory.absolutePath }
            // Each folder becomes a DOWNLOADED entry named after the folder, with the folder's
            // modification time as createdAt.
            collected += outdatedInternalFilesFolders.map {
                AutoflyMedia(
                    type = AutoflyMediaType.FILE,
                    createdAt = it.lastModifiedSecure(),
                    name = it.name,
                    file = it,
                    syncStatus = MediaFileSyncStatus.DOWNLOADED
                )
            }
            // The file of a folder entry is the folder itself, which puts folders at the front of the list.
            collected.sortedByDescending { it.file?.isDirectory == true }

        }.getOrDefault(toUpload)
    }
}
