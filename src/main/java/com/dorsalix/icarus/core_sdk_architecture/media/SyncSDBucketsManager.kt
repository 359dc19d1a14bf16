/*
 * Adapts the generic bucket manager to media held as plain java.io.File objects. It gives each
 * file a creation time from its DJI filename, or from lastModified when the name yields none. Only
 * files that pass the media-file check are allowed. Each file is wrapped as an AutoflyMedia record
 * tagged with the session.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_common.djiTimeFromFileName
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.S3UploadInfo
import java.io.File

/**
 * [AutoflySyncBucketsManager] specialisation for media arriving as plain [File] objects.
 */
class SyncSDBucketsManager(
    dataStoreRepository: DataStoreRepository
) : AutoflySyncBucketsManager<File>(dataStoreRepository) {

    /** Prefer the timestamp embedded in the DJI filename; fall back to lastModified. */
    override fun fileCreatedAt(file: File): Long =
        file.name.djiTimeFromFileName() ?: file.lastModifiedSecure()

    /**
     * Whether a file is allowed depends only on FileHelper.isMediaFile. No size or date check is
     * made here.
     */
    override fun fileAllowed(file: File): Boolean = FileHelper.isMediaFile(file)

    /**
     * The record is marked DOWNLOADED, carries the session in S3UploadInfo, and takes createdAt by
     * the same rule as fileCreatedAt. The name drops the extension, so DJI_0001.MP4 becomes
     * DJI_0001.
     */
    override fun toAutoflyMedia(file: File, session: Long): AutoflyMedia = AutoflyMedia(
        type = AutoflyMediaType.FILE,
        name = file.nameWithoutExtension,
        isVideo = FileHelper.isVideo(file),
        syncStatus = MediaFileSyncStatus.DOWNLOADED,
        file = file,
        s3UploadInfo = S3UploadInfo("", session),
        createdAt = file.name.djiTimeFromFileName() ?: file.lastModifiedSecure(),
    )
}
