/*
 * Handles the upload side of media sync for DJI SDK v5 media. It creates remote folders through
 * the REST API, turns a local media item into a flow of upload steps from UploadFileManager, and
 * looks up stored metadata for a media item. Most dependencies are handed to the
 * AutoflyUploadMediaManager superclass. The metadata that getMetadataToMedia returns has the type
 * that uploadFile takes as extra upload fields.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import android.app.Application
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_database.use_case.LibraryItemUseCase
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.local.toMap
import com.dorsalix.icarus.core_models.rest.CreateFolderBody
import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMetadataFetcher
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncDBManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyUploadMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionsHistoryManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.feature_aws.UploadFileStep
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toMilliseconds
import dji.v5.manager.datacenter.media.MediaFile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Only uploadFileManager becomes a property declared in this class; the other parameters are used
 * only in the constructor call.
 */
class UploadMediaManagerImpl(
    context: Application,
    private val uploadFileManager: UploadFileManager,
    apiInterface: ApiInterface,
    dataStoreRepository: DataStoreRepository,
    cacheManager: AutoflySyncDBManager,
    metadataUseCase: MediaMetadataUseCase,
    identityRepository: IdentityRepository,
    missionsHistoryManager: MissionsHistoryManager,
    jobsRepository: AutoflyFlightJobsRepository,
    libraryItemUseCase: LibraryItemUseCase,
    exifManager: AutoflyMediaExifManager,
    metadataFetcher: AutoflyMetadataFetcher,
    networkConnectivityManager: NetworkConnectivityManager,
    eventsManager: AutoflyEventsManager,
) : AutoflyUploadMediaManager(
    context,
    dataStoreRepository,
    cacheManager,
    metadataUseCase,
    identityRepository,
    missionsHistoryManager,
    jobsRepository,
    libraryItemUseCase,
    metadataFetcher,
    networkConnectivityManager,
    eventsManager
){
    /**
     * Wraps the four arguments in a CreateFolderBody and returns the API's response as is. Null
     * parentId and location are passed on unchanged, and API errors reach the caller.
     */
    override suspend fun createFolder(
        name: String,
        teamId: String,
        parentId: String?,
        location: String?
    ): CreateFolderResponse {
        val body = CreateFolderBody(name, teamId, parentId, location)
        return apiInterface.createUploadFolder(body)
    }

    override suspend fun uploadFile(
        localMediaFile: AutoflyMedia,
        location: String?,
        parentId: String?,
        mediaMetadata: AutoflyMediaMetadata?
    ): Flow<UploadFileStep> {
        val localFile = localMediaFile.file
        // A missing file gives a one-step flow ending in a failed Finished instead of throwing, so
        // collectors handle it like any other failed upload.
        if (localFile == null) {
            return flowOf(UploadFileStep.Finished(false, Throwable("Missing file")))
        }
        // If no device id is cached, an empty string is sent and the upload goes ahead.
        val deviceId = dataStoreRepository.cachedDeviceId() ?: ""
        // When metadata is given, it is turned into a map and sent as extra fields; null means no
        // extras.
        val extra = mediaMetadata?.toMap()
        // The key is the file's place in the library: the folder path it goes to (location "/a/b")
        // and its name, e.g. "a/b/DJI_0001.JPG".
        val key = "${location.orEmpty()}/${localFile.name}".trimStart('/')
        // With a null location the key starts as "/DJI_0001.JPG", and the trim leaves
        // "DJI_0001.JPG". Location and parentId are also passed on separately.
        return uploadFileManager.uploadFileFlow(key, localFile, location, parentId, deviceId, extra)
    }

    /**
     * Runs the lookup in a child coroutine under supervisorScope and waits for it. A failure goes
     * to the handler instead of cancelling the caller, so the method returns null rather than
     * throwing.
     */
    override suspend fun getMetadataToMedia(file: AutoflyMedia): AutoflyMediaMetadata? {
        var metadata: AutoflyMediaMetadata? = null
        supervisorScope {
            // Any failure while fetching leaves the result as null
            val exception = CoroutineExceptionHandler { _, _ ->
                metadata = null
            }
            val job = launch(exception) {
                // Prefers the DJI MediaFile's index, name and date. If djiMediaFile is not a
                // MediaFile, the index is null and the AutoflyMedia's name and createdAt are used.
                val mediaFile = file.djiMediaFile as? MediaFile
                val index: Int? = mediaFile?.fileIndex
                val name = mediaFile?.fileName ?: file.name
                val time = mediaFile?.date?.toMilliseconds() ?: file.createdAt
                metadata = getMetadataByData(name, index, time)
            }
            // join waits for the lookup to finish or fail, so metadata is read only afterwards.
            job.join()
        }
        return metadata
    }
}
