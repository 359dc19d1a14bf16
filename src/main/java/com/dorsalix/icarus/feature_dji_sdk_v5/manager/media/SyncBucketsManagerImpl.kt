/*
 * Supplies the DJI v5 specifics for bucket syncing: each file's creation time in milliseconds,
 * which files qualify, and how a file becomes a not-yet-synced AutoflyMedia tagged with a session
 * value. The bucket logic and DataStore handling sit in the base class.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncBucketsManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyMediaNotSynced
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMilliseconds
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.v5.manager.datacenter.media.MediaFile

class SyncBucketsManagerImpl(
    dataStoreRepository: DataStoreRepository
) : AutoflySyncBucketsManager<MediaFile>(dataStoreRepository) {

    override fun fileCreatedAt(file: MediaFile) = file.date.toMilliseconds()

    // Panoramas are excluded from syncing
    override fun fileAllowed(file: MediaFile): Boolean {
        // Every other file type, video included, is allowed through.
        return file.fileType != MediaFileType.PANORAMA
    }

    /**
     * The session value is passed unchanged into the not-synced conversion.
     */
    override fun toAutoflyMedia(file: MediaFile, session: Long): AutoflyMedia = file.toAutoflyMediaNotSynced(session)
}
