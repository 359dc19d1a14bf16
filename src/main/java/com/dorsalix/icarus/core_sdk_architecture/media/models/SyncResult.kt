/*
 * Joins the download and upload results of one sync run under a SyncMode and turns them into a
 * message for the user. isSyncSuccess reads only the results the mode needs. resultTextForUser
 * uses that verdict for UPLOAD and ALL, and the download result's own verdict for DOWNLOAD. It
 * then falls back to a partial count, then to the error's own message, then to a generic error
 * string.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import android.content.Context
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.R

data class SyncResult(
    var syncMode: SyncMode,
    var downloadResult: SyncFilesResult? = null,
    var uploadResult: SyncFilesResult? = null,
    var isSyncedFilesDeleted: Boolean = false,
    var throwable: MediaSyncThrowable? = null
) {

    val isSyncSuccess: Boolean
        get() = when (syncMode) {
            SyncMode.DOWNLOAD -> downloadResult?.syncSuccess == true
            SyncMode.UPLOAD -> uploadResult?.syncSuccess == true
            // Both directions must succeed and agree on the total: 10 downloaded and 10 uploaded
            // passes, while 10 against 9 fails.
            SyncMode.ALL -> {
                downloadResult?.syncSuccess == true
                        && uploadResult?.syncSuccess == true
                        && downloadResult?.allFilesCount == uploadResult?.allFilesCount
            }
        }

    /**
     * Returns a human-readable sync result for the user.
     */
    fun resultTextForUser(context: Context): String {
        // The suffix is empty when there is no throwable or the throwable has no code, so the
        // plain messages below get nothing appended.
        val errorCode = throwable?.code?.let { context.getString(R.string.sync_result_error_code_suffix, it.codeNumber) } ?: ""
        return when (syncMode) {
            SyncMode.DOWNLOAD -> {
                val count = downloadResult?.syncedFiles?.size ?: 0
                when {
                    this.downloadResult?.syncSuccess == true -> context.getString(R.string.sync_result_files_downloaded_success, count)
                    // Reached only when the download did not fully succeed but at least one file
                    // arrived, so the message shows counts of done and failed files.
                    !this.downloadResult?.syncedFiles.isNullOrEmpty() -> {
                        val notSynced = this.downloadResult?.notSyncedFiles?.size ?: 0
                        context.getString(R.string.sync_result_files_downloaded_partial, count, notSynced)
                    }
                    // The throwable's own message is preferred over the generic error string, with
                    // the code suffix added to either.
                    this.throwable?.errorMessage != null -> this.throwable?.errorMessage.orEmpty() + errorCode
                    else -> context.getString(R.string.sync_result_download_error) + errorCode
                }
            }
            else -> {
                val count = this.uploadResult?.syncedFiles?.size ?: 0
                when {
                    isSyncSuccess -> {
                        // Deleting the synced files changes only the success wording, not the
                        // count.
                        if (this.isSyncedFilesDeleted) {
                            context.getString(R.string.sync_result_files_synced_success_deleted, count)
                        } else {
                            context.getString(R.string.sync_result_files_synced_success, count)
                        }
                    }
                    !this.uploadResult?.syncedFiles.isNullOrEmpty() -> {
                        val notSynced = this.uploadResult?.notSyncedFiles?.size ?: 0
                        context.getString(R.string.sync_result_files_synced_partial, count, notSynced)
                    }
                    this.throwable?.errorMessage != null -> this.throwable?.errorMessage.orEmpty() + errorCode
                    else -> context.getString(R.string.sync_result_sync_error) + errorCode
                }
            }
        }
    }
}
