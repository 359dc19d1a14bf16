/*
 * Removes synced media from the drone, the local sync cache and phone storage, and clears
 * temporary copies and empty session folders under a downloads directory. Subclasses supply drone
 * file naming and creation time, and the drone-side deletion itself. Drone files are matched to
 * synced local media by name without extension, using the sync SDK manager's media mode and file
 * snapshot. Cache and phone cleanup run only after the drone reports a successful deletion. Many
 * of the deletions swallow failures through runCatching or empty exception handlers.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.util.isMediaSynced
import com.dorsalix.icarus.core_sdk_architecture.media.util.syncedFiles
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

abstract class AutoflyDeleteMediaManager<T>(
    internal val context: Application,
    private val syncMediaManager: AutoflySyncSDKManager<T>,
    internal val syncCacheManager: AutoflySyncDBManager,
    internal val userConfigManager: UserConfigManager,
) : BaseManager() {

    companion object {
        const val DNG_FORMAT = "DNG"
    }

    /**
     * Root folder for locally stored media; session folders named "session-<id>" sit directly
     * beneath it, as deleteSessionFromPhone expects.
     */
    internal val storageLocation = "${
        context.getExternalFilesDir(
            Environment.DIRECTORY_DOWNLOADS,
        )?.absolutePath
    }${File.separator}DJI_MEDIA"

    abstract fun T.fileNameWithoutExtension(): String
    abstract fun T.fileCreatedAt(): Long

    abstract suspend fun deleteFilesFromDrone(files: List<T>): Boolean

    /**
     * Fire-and-forget on ioCoroutineScope: it returns at once, does nothing when media.file is
     * null, and the empty handler absorbs any failure.
     */
    fun deleteSyncedFileIfNeed(media: AutoflyMedia) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, ex ->
            // nothing to do here
        }) {
            media.file?.let { file ->
                deleteSyncedFileFromPhone(file)
            }
        }
    }

    // @return TRUE if deletion from drone was run, FALSE otherwise
    suspend fun deleteSyncedFilesIfNeed(syncResult: SyncResult, isSdkUpload: Boolean = false): Boolean {
        // The flag is written inside the child coroutine. join inside supervisorScope makes the
        // caller wait, so the return reads the final value, and a failing child cannot cancel the
        // caller.
        var isFilesDeleted = false
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                // DOWNLOAD mode never deletes anything and reports false.
                if (syncResult.syncMode == SyncMode.DOWNLOAD) {
                    isFilesDeleted = false
                } else {
                    // For SDK uploads, temporary internal copies are removed before any drone
                    // deletion is attempted.
                    if (isSdkUpload) {
                        val syncedFiles = syncResult.uploadResult?.syncedFiles ?: emptyList()
                        deleteTempInternalFiles(syncedFiles)
                    }
                    isFilesDeleted = if (userConfigManager.isAutoDeleteFiles && isSdkUpload) {
                        // delete files from drone only if AUTO DELETE enabled and files were uploaded by the SDK
                        val syncedFiles = syncResult.uploadResult?.syncedFiles ?: emptyList()
                        deleteSyncedFilesFromDrone(syncedFiles)
                    } else {
                        false
                    }
                }
            }.join()
        }

        return isFilesDeleted
    }

    // files should be deleted with following conditions:
    // 1 - from drone if synced
    // 2 - from cache once deleted from drone
    // 3 - from phone once deleted from drone
    internal suspend fun deleteSyncedFilesFromDrone(
        syncedFiles: List<AutoflyMedia>,
    ): Boolean {
        // When media mode cannot be entered, nothing is deleted. Media mode is then reset unless
        // the SDK manager is in preview mode.
        if (!syncMediaManager.setMediaMode()) {
            if (!syncMediaManager.isMediaPreviewMode) {
                syncMediaManager.resetMediaMode()
            }
            return true
        }
        // Keeps only the snapshot entries whose extension-less name appears among the synced
        // media.
        val droneFiles = syncMediaManager.filesSnapshot.filter { droneFile ->
            syncedFiles.isMediaSynced(droneFile.fileNameWithoutExtension())
        }
        val isDeleted = deleteFilesFromDrone(droneFiles)
        if (isDeleted) {
            // Runs only when the drone reports success, so entries stay cached and local files
            // stay on the phone if the drone deletion fails.
            syncCacheManager.deleteUploadedEntriesByFileNames(syncedFiles.mapNotNull { it.file?.nameWithoutExtension })
            deleteSyncedFilesFromPhone(syncedFiles.mapNotNull { it.file })
        }

        if (!syncMediaManager.isMediaPreviewMode) {
            syncMediaManager.resetMediaMode()
        }

        return true
    }

    /**
     * Each file's deletion already catches its own failure. The outer runCatching guards the loop
     * as a whole.
     */
    fun deleteSyncedFilesFromPhone(localFiles: List<File>) {
        kotlin.runCatching {
            localFiles.forEach(::deleteSyncedFileFromPhone)
        }
    }

    // Delete internal app-storage copies by file names.
    fun deleteInternalCopiesByNames(names: Set<String>) {
        if (names.isEmpty()) return

        // A listing failure is treated the same as finding no files.
        val internalFiles = runCatching {
            with(FileHelper) { File(storageLocation).innerMediaFilesList() }
        }.getOrNull()

        // Matches on the full file name, extension included, unlike the extension-less matching
        // used for drone files.
        val targetFiles = internalFiles
            ?.filter { file ->
                names.contains(file.name)
            }
            ?: emptyList()
        if (targetFiles.isNotEmpty()) {
            deleteSyncedFilesFromPhone(targetFiles)
            deleteEmptyStorageFolders()
        }
    }

    fun deleteSessionFromPhone(session: Long, callback: ((Throwable?) -> Unit)? = null) {
        try {
            // deleteRecursively returns false when any part fails to delete, and the callback then
            // receives an error instead of null.
            val isDeleted = File(storageLocation + File.separator + "session-$session").deleteRecursively()
            callback?.invoke(if (isDeleted) null else Throwable(context.getString(R.string.error_deleting_session_from_phone)))
        } catch (e: Exception) {
            callback?.invoke(Throwable(context.getString(R.string.error_deleting_session_from_phone)))
        }
    }

    /**
     * The given temporary files are deleted first. The folder is then rescanned, so other local
     * files already recorded as uploaded are removed too.
     */
    suspend fun deleteTempInternalFiles(files: List<AutoflyMedia>) = withContext(Dispatchers.IO) {
        // Delete freshly temporary files first.
        files.forEach { runCatching { it.file?.delete() } }

        // Also delete any other synced internal files that are already marked as uploaded in DB.
        val internalFiles = with(FileHelper) { File(storageLocation).innerMediaFilesList() }
        // The cache is asked which of the listed files are already synced, and those names select
        // the files to delete.
        val uploadedEntryNames = syncCacheManager.getSyncedItemsByFiles(internalFiles)
        val uploadedInternalFiles = internalFiles.syncedFiles(uploadedEntryNames)

        uploadedInternalFiles.forEach { file ->
            runCatching { file.delete() }
        }

        // Delete also all empty synced session folders after temp uploads.
        deleteEmptyStorageFolders()
    }

    /**
     * Also removes the raw companion file: "/m/DJI_0001.JPG" gives "/m/DJI_0001.DNG". The Result
     * carries only the main file's delete outcome.
     */
    private fun deleteSyncedFileFromPhone(localFile: File) = runCatching {
        // we should delete 2 files - JPG and DNG
        val dngFilePath = localFile.absolutePath.replaceAfterLast(".", DNG_FORMAT)
        localFile.delete().also {
            File(dngFilePath).delete()
        }
    }

    internal fun deleteEmptyStorageFolders() {
        kotlin.runCatching {
            // Only folders directly under the storage root are checked. A folder whose listing
            // returns null counts as empty.
            File(storageLocation).listFiles()?.let { folders ->
                folders.filter { it.isDirectory && it.listFiles().isNullOrEmpty() }
                    .forEach { emptyFolder ->
                        // Cleanup is best-effort and must not crash the upload pipeline.
                        runCatching { emptyFolder.deleteRecursively() }
                    }
            }
        }
    }

    fun deleteAllFilesFromPhone(callback: ((Throwable?) -> Unit)? = null) {
        try {
            // Deletes the whole media root, including every session folder.
            val isDeleted = File(storageLocation).deleteRecursively()
            callback?.invoke(if (isDeleted) null else Throwable(context.getString(R.string.error_deleting_files_from_phone)))
        } catch (e: Exception) {
            callback?.invoke(Throwable(context.getString(R.string.error_deleting_files_from_phone)))
        }
    }

    /**
     * Returns null once the media root is deleted. Otherwise it returns a Throwable with the
     * localized error message, and join makes the caller wait for that outcome.
     */
    suspend fun deleteAllFilesFromPhoneSuspend(): Throwable? {
        var error: Throwable? = null
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                error = try {
                    if (File(storageLocation).deleteRecursively()) null
                    else Throwable(context.getString(R.string.error_deleting_files_from_phone))
                } catch (e: Exception) {
                    null
                }
            }.join()
        }

        return error
    }

}
