/*
 * Keeps a database record of which media files have been uploaded, keyed by file name without
 * extension, and uses it to filter or count local files and media. Inserts and deletes are
 * launched on the manager's coroutine scopes with an empty exception handler, so callers don't
 * wait for them and failures go unreported. Lookups are suspend functions that split names into
 * batches of at most 500, query each batch and merge the results. The filtering helpers then
 * compare their input lists against the returned entities.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_database.models.UploadedFileEntity
import com.dorsalix.icarus.core_database.use_case.MediaSyncUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import com.dorsalix.icarus.core_sdk_architecture.media.util.notSyncedFiles
import com.dorsalix.icarus.core_sdk_architecture.media.util.notSyncedMedia
import com.dorsalix.icarus.core_sdk_architecture.media.util.syncedFiles

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Manages a single place to add synced files, filter that weren't synced and delete entries.
 */
class AutoflySyncDBManager(
    private val syncDb: MediaSyncUseCase,
    private val dataStoreRepository: DataStoreRepository
) : BaseManager() {

    fun addSyncedFile(file: AutoflyMedia) {
        // The launch returns at once, so a lookup started right after this call may not yet see
        // the new row.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Media with no file is skipped, and nothing is recorded for it.
            val filename = file.file?.nameWithoutExtension ?: return@launch
            val user = dataStoreRepository.cachedUser()
            // If there is no upload info, the row is stored with session 0.
            syncDb.addUploadedFile(
                UploadedFileEntity(
                    filename = filename,
                    session = file.s3UploadInfo?.session ?: 0L,
                    uploadedAt = System.currentTimeMillis(),
                    createdAt = file.createdAt,
                    userId = user?.id
                )
            )
        }
    }

    suspend fun filterNotSyncedFiles(files: List<AutoflyMedia>): List<AutoflyMedia> {
        return files.notSyncedMedia(
            getSyncedItemsByMedia(files)
        )
    }

    suspend fun filterNotSyncedFiles(
        files: List<File>,
        removeEmptyFolders: Boolean = false
    ): List<File> {
        val notSyncedFiles = files.notSyncedFiles(
                getSyncedItemsByFiles(files)
            )
        // A directory is kept only if it is an ancestor of some remaining non-directory file. For
        // example, with a/b/x.jpg left, both a/b and a are kept, while an empty a/c is dropped.
        if (removeEmptyFolders) {
            val includedAncestorFiles = mutableSetOf<File>()
            notSyncedFiles.forEach { file ->
                if (!file.isDirectory) {
                    var parent = file.parentFile
                    while (parent != null) {
                        // Climbing stops at an ancestor already in the set, because its own
                        // ancestors were added when it was first reached.
                        if (!includedAncestorFiles.add(parent)) break
                        parent = parent.parentFile
                    }
                }
            }
            return notSyncedFiles.filter { file ->
                !file.isDirectory || includedAncestorFiles.contains(file)
            }
        }
        return notSyncedFiles
    }

    fun deleteUploadedEntriesByFileNames(fileNames: List<String>) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Each batch of at most 500 names becomes one delete call, and the per-batch counts
            // are only logged.
            fileNames.chunked(MAX_SQL_BIND_ARGS).map { values ->
                val deletedRowsCount = syncDb.deleteUploadedFilesByNames(values)
                Timber.tag(TAG).i("deleted $deletedRowsCount synced DB items")
                deletedRowsCount
            }
        }
    }

    suspend fun countSyncedFiles(files: List<File>): Pair<Int, Int> {
        // The result is (synced, total). For example, if 3 of 10 files match a record, it returns
        // (3, 10).
        return files.syncedFiles(getSyncedItemsByFiles(files)).size to files.size
    }

    /**
     * Due to [MAX_SQL_BIND_ARGS] separates the query by the specified size.
     */
    private suspend fun getSyncedItemsByNames(fileNames: List<String>): List<UploadedFileEntity> {
        // For example, 1,200 names become three queries of 500, 500 and 200, and their results are
        // appended in that order.
        return fileNames.chunked(MAX_SQL_BIND_ARGS).fold(mutableListOf()) { acc, values ->
            acc.addAll(syncDb.getUploadedFilesByNames(values))
            acc
        }
    }

    suspend fun getSyncedItemsByFiles(files: List<File>): List<UploadedFileEntity> {
        return getSyncedItemsByNames(fileNames = files.map { it.nameWithoutExtension })
    }

    suspend fun getSyncedItemsBySessions(sessions: List<AutoflySession>): List<UploadedFileEntity> {
        // The names are gathered from every file of every session before the batched lookup.
        val sessionFileNames = sessions.flatMap { session ->
            session.files.map { it.fileNameWithoutExtension }
        }
        return getSyncedItemsByNames(sessionFileNames)
    }

    suspend fun getSyncedItemsByMedia(files: List<AutoflyMedia>): List<UploadedFileEntity> {
        return getSyncedItemsByNames(fileNames = files.map { it.fileNameWithoutExtension })
    }

    companion object {
        private val TAG = "AutoflySyncDBManager"
        private const val MAX_SQL_BIND_ARGS = 500
    }
}
