/*
 * Describes one media item from one of several sources, with its sync status, an optional device
 * handle, a local file and upload info. Derived properties read the sync state and the file's name
 * and path.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import java.io.File

data class AutoflyMedia(
    val type: AutoflyMediaType,
    val name: String,
    val isVideo: Boolean = false,
    val syncStatus: MediaFileSyncStatus,
    val djiMediaFile: Any? = null,
    val fileIndex: Int? = null,
    val file: File? = null,
    val s3UploadInfo: S3UploadInfo? = null,
    val createdAt: Long
) {

    val filepath: String?
        get() = file?.path

    val isNotSynced: Boolean
        get() = syncStatus == MediaFileSyncStatus.NEW

    val isDownloaded: Boolean
        get() = syncStatus == MediaFileSyncStatus.DOWNLOADED

    val isSynced: Boolean
        get() = syncStatus == MediaFileSyncStatus.SYNCED

    /**
     * Strips only the last extension: "clip.tar.mp4" gives "clip.tar", and a name without a dot is
     * returned whole.
     */
    val fileNameWithoutExtension: String
        get() = name.substringBeforeLast('.')

    override fun toString(): String = buildString {
        // Logs only whether the device handle exists rather than printing it.
        append("\nAutoflyMedia: name = $name; createdAt = ${DateUtil.dateFormattedDebug(createdAt)} ($createdAt); type = ${type.name}; isVideo = $isVideo; syncStatus = ${syncStatus.name}; djiMediaFile present = ${djiMediaFile != null};file = ${file?.path}; s3UploadInfo = $s3UploadInfo")
    }
}
