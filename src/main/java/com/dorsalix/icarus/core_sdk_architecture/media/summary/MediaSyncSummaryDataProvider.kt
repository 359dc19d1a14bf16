/*
 * Exposes the storage directory and the synced-versus-total media count for it.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.summary

import java.io.File

internal interface MediaSyncSummaryDataProvider {

    val sdDirectoryFile: File?

    suspend fun syncedFilesCount(): SummaryState
}
