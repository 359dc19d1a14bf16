/*
 * Feeds DJI SDK v5 camera events and media listings into the shared EXIF manager. It listens for
 * newly generated photos and reports them through onNewMediaCreated, and it answers snapshot and
 * reset requests through the SDK media sync manager. The listener is registered with this object
 * as owner, and stopListeningMediaCreation cancels by that same owner.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyExifDataSource
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.MediaFileExifMapper
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.isPhoto
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMilliseconds
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.media.SyncSDKManagerImpl

import dji.sdk.keyvalue.key.CameraKey

class MediaExifManagerV5(
    private val keyManager: DJIKeyManager,
    djiManager: AutoflyDJIManager,
    exifDataSource: AutoflyExifDataSource,
    mediaMetadataUseCase: MediaMetadataUseCase,
    private val syncMediaManager: SyncSDKManagerImpl,
    dataStoreRepository: DataStoreRepository,
    eventsManager: AutoflyEventsManager,
) : AutoflyMediaExifManager(
    djiManager = djiManager,
    exifDataSource = exifDataSource,
    mediaMetadataUseCase = mediaMetadataUseCase,
    dataStoreRepository = dataStoreRepository,
    eventsManager = eventsManager
) {
    override fun startListeningMediaCreation() {
        // A file is reported only when its type is a photo and its index is non-null, so a video
        // or a file of unknown type is dropped. A photo with no createTime is stamped with
        // System.currentTimeMillis(), which records the arrival time rather than the capture time.
        keyManager.listen(CameraKey.KeyNewlyGeneratedMediaFile, this) { generatedFile ->
            generatedFile?.takeIf { it.type?.isPhoto == true }?.index?.toInt()?.let { index ->
                val date = generatedFile.createTime?.toMilliseconds()
                onNewMediaCreated(
                    index,
                    date ?: System.currentTimeMillis(),
                )
            }
        }
    }

    override fun stopListeningMediaCreation() {
        keyManager.cancelListen(this)
    }

    /**
     * A null from loadFilesSnapshot is returned as null, not as an empty list, and each mapped
     * file's date may still be null.
     */
    override suspend fun getMediaSnapshot(fileIndex: Int, count: Int): List<MediaFileExifMapper>? {
        return syncMediaManager.loadFilesSnapshot(fileIndex, count)?.map { file ->
            MediaFileExifMapper(file.date?.toMilliseconds(), file.fileIndex, file.fileName)
        }
    }

    override suspend fun resetMediaMode() {
        syncMediaManager.resetMediaMode()
    }
}
