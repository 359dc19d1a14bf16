/*
 * Collects the outcome of one media sync pass: how many files were expected, which were synced and
 * which were not, plus an error. plus merges a partial result into this one, keeping the error
 * already held and appending both lists, but it leaves allFilesCount unchanged. The synchronized
 * methods replace each list with a new concatenated list rather than changing it in place.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable

data class SyncFilesResult(
    var allFilesCount: Int = 0,
    var syncedFiles: List<AutoflyMedia> = listOf(),
    var notSyncedFiles: List<AutoflyMedia> = listOf(),
    var errorResult: MediaSyncThrowable? = null
) {

    /**
     * True only with no error and a synced count equal to the expected total: 5 expected with 5
     * synced passes, while 5 synced out of 6 fails.
     */
    val syncSuccess: Boolean
        get() = errorResult == null && allFilesCount == syncedFiles.size

    val syncedAndNotSyncedCount: Int
        get() = syncedFiles.size + notSyncedFiles.size

    @Synchronized
    fun plus(syncFilesResult: SyncFilesResult) {
        // The first error recorded wins; a later one is dropped.
        errorResult = errorResult ?: syncFilesResult.errorResult
        syncedFiles = syncedFiles + syncFilesResult.syncedFiles
        notSyncedFiles = notSyncedFiles + syncFilesResult.notSyncedFiles
    }

    @Synchronized
    fun addSyncedFile(file: AutoflyMedia) {
        syncedFiles = syncedFiles + file
    }

    @Synchronized
    fun addNotSyncedFile(file: AutoflyMedia) {
        notSyncedFiles = notSyncedFiles + file
    }

    override fun toString(): String {
        return buildString {
            append("SyncFilesResult: total files count = $allFilesCount")
            append("\ndownloaded files = ")
            syncedFiles.forEach { append(" ${it.name}") }
            append("\nnot downloaded files = ")
            notSyncedFiles.forEach { append(" ${it.name}") }
            append("\nthrowable = ${errorResult?.code}; ${errorResult?.errorMessage}")
        }
    }
}
