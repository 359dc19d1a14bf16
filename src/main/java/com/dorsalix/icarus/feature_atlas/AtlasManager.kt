/*
 * Keeps the current team's atlas assets in the database in step with the API and caches each
 * GeoJSON asset's content as a "<id>.geojson" file under the app's files directory. A lifecycle
 * observer starts an event listener on ON_CREATE and stops it on ON_DESTROY. While running, the
 * listener reloads assets whenever a session fetch completes and clears the stored fetch time on a
 * team change. loadAssets either refreshes from the API or serves database rows, based on the
 * "atlas_fetch_timestamp" fetch time. A refresh diffs the API list against stored rows, saves
 * additions, deletes removed rows and their files, and schedules a worker that later runs
 * downloadAndStoreDataToFile. That download publishes the resulting file sizes through a shared
 * flow.
 */
package com.dorsalix.icarus.feature_atlas

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.mapbox.geojson.FeatureCollection
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_database.models.AtlasAssetEntity
import com.dorsalix.icarus.core_database.models.asEntity
import com.dorsalix.icarus.core_database.models.asExternalModel
import com.dorsalix.icarus.core_database.use_case.AtlasUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AtlasAssetUI
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import com.dorsalix.icarus.core_models.rest.AtlasAssetType
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpStatusCode
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class AtlasManager(
    private val context: Application,
    private val apiUseCase: GetAtlasAssetsUseCase,
    internal val dbUseCase: AtlasUseCase,
    private val dataStoreRepository: DataStoreRepository,
    private val fetchTimeManager: FetchTimeManager,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager() {
    /**
     * Recomputed on each access. Every cached file lives in this folder, named by getStorageFile.
     */
    private val storagePath: String
        get() = context.filesDir.absolutePath + File.separator + ATLAS_ASSET_FOLDER_NAME
    /**
     * Starts exactly one window in the past, so the first missed-file check passes once the clock
     * has moved past the 5-minute window.
     */
    private var lastMissedAssetsFetchTime = System.currentTimeMillis() - MIN_REFETCH_MISSED_MS
    /**
     * No replay and one buffered slot, so tryEmit never suspends. An emission made with no
     * collector is dropped, and one made while the slot is still full is not delivered. Each pair
     * is an asset id with its formatted file size.
     */
    internal val _updateStoredAssetsEventsFlow =
        MutableSharedFlow<List<Pair<String, String>>>(0, 1)
    val updateStoredAssetsEventsFlow = _updateStoredAssetsEventsFlow.asSharedFlow()
    /**
     * View state kept across screens; stopListeners resets it together with lastScrollPosition.
     */
    var expandedFolders: List<String> = listOf()
    var lastScrollPosition = 0

    /**
     * Lazy so the same observer instance is handed out on every access and can be added to or
     * removed from a lifecycle consistently.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    startListeners()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    stopListeners()
                }

                else -> {}
            }
        }
    }

    private fun startListeners() {
        // Exceptions from loadAssets are caught per event, so one failed reload does not end
        // collection. CancellationException is rethrown so that cancelling the scope still stops
        // the flow.
        eventsManager.eventFlow.onEach {
            when (it) {
                is AutoflyEvent.TeamChanged -> resetFetchTime()
                is AutoflyEvent.FetchingStatusChange -> {
                    // Only a finished session fetch triggers this. It uses forceReload = false, so
                    // the call may be served entirely from the database.
                    if (it.endpoint is FetchingStatus.Session && it.endpoint.isFetched) {
                        try {
                            loadAssets()
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            e.printStackTrace()
                        }
                    }
                }
                else -> Unit
            }
        }.catch {
            // Reached only for errors raised by the flow itself; collection then ends until
            // startListeners runs again.
            it.printStackTrace()
        }.launchIn(defaultCoroutineScope)
    }

    private fun stopListeners() {
        cancelScopes()
        // Cleared so the next ON_CREATE starts with collapsed folders and the list at the top.
        expandedFolders = listOf()
        lastScrollPosition = 0
    }

    /**
     * Returns null on any failure: an unknown id (getAssetById throws), a missing file or
     * unparsable GeoJSON. Looking up the id can itself trigger loadAssets when the row is absent.
     */
    suspend fun getAssetFeatureCollection(atlasAssetDTOId: String): FeatureCollection? {
        var featureCollection: FeatureCollection? = null
        supervisorScope {
            try {
                featureCollection =
                    withContext(Dispatchers.IO) {
                        val atlasAsset = getAssetById(atlasAssetDTOId)
                        FeatureCollection.fromJson(File(storagePath).resolve("${atlasAsset.id}.geojson").readText())
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return featureCollection
    }

    suspend fun getAssetGeoJson(json: String?): FeatureCollection? {
        // A null input yields null; parse errors propagate to the caller.
        json ?: return null

        return withContext(Dispatchers.IO) {
            FeatureCollection.fromJson(json)
        }
    }

    fun getOrthoAssetUrl(atlasAssetDTO: AtlasAssetDTO): String {
        // A key containing "png" is used as is. Otherwise a tile template is appended; for
        // example, key "p1/" becomes "p1/code/odm_orthophoto/tiles/{z}/{x}/{y}.png" after
        // ATLAS_MODELS_URL.
        val key =
            if (atlasAssetDTO.key?.contains("png") == true) {
                atlasAssetDTO.key
            } else {
                "${atlasAssetDTO.key}code/odm_orthophoto/tiles/{z}/{x}/{y}.png"
            }

        return "${AtlasConfig.ATLAS_MODELS_URL}$key"
    }

    /**
     * Fetches assets from the api when forced, when none are stored or when the last fetch is too old,
     * otherwise returns the assets stored in db.
     */
    suspend fun loadAssets(forceReload: Boolean = false): List<AtlasAssetUI> {
        val dbDTOList = getAssetsFromDB()

        // The API is used when the team has no stored rows, when the caller forces it, or when the
        // last successful fetch is over 6 hours old or unrecorded.
        return if (dbDTOList.isEmpty() || forceReload || shouldFetchBasedOnLastRequestTime()) {
            val user = dataStoreRepository.cachedUser()
            if (user != null) {
                // Runs before the API call, so files of other teams are gone before the diff.
                clearInvalidData(user)
            }

            val atlasAssets = apiUseCase.execute()

            // Recorded only after execute returns. If the API call throws, the timestamp is
            // unchanged and the next call retries.
            fetchTimeManager.updateFetchTime("atlas_fetch_timestamp")
            // dbDTOList was read before this deletion, so temporary assets are still in current.
            // They end up in toRemove, and handleDiff deletes their files too.
            dbUseCase.deleteTempAtlasAssets()

            // Compares whole DTOs by equality. An asset whose fields changed appears in both
            // lists: the old copy is removed and the new one is added.
            val diff = getDiff(atlasAssets, toAtlasAssets(dbDTOList))

            handleDiff(diff.first, diff.second)

            val assets =
                atlasAssets.map { model ->
                    val file = getStorageFile(model.id)
                    // A missing or empty file is shown as LOADING, because handleDiff may just
                    // have started the download worker.
                    AtlasAssetUI(
                        atlasAssetDTO = model,
                        dataStatus = if (isStored(file)) DataFetchStatus.SUCCESS else DataFetchStatus.LOADING,
                        sizeFormatted = FileHelper.sizeFormatted(file),
                    )
                }

            assets
        } else {
            var isLoading = false
            // From the database path, the worker is restarted at most once per 5 minutes, and only
            // when some non-temporary GeoJSON asset has no file.
            if (needFetchAssetsToFile() && shouldFetchMissedBasedOnLastRequestTime()) {
                isLoading = true
                lastMissedAssetsFetchTime = System.currentTimeMillis()
                AtlasAssetsContentDownloadWorker.startContentDownloadWorker(context)
            }

            toAtlasAssets(dbDTOList).map { model ->
                val file = getStorageFile(model.id)

                AtlasAssetUI(
                    atlasAssetDTO = model,
                    dataStatus =
                        if (isStored(file)) {
                            DataFetchStatus.SUCCESS
                        } else if (isLoading) {
                            DataFetchStatus.LOADING
                        } else {
                            // The file is absent or empty and no download was started by this
                            // call.
                            DataFetchStatus.ERROR
                        },
                    sizeFormatted = FileHelper.sizeFormatted(file),
                )
            }
        }
    }

    private suspend fun clearInvalidData(user: User) {
        // Without a user id nothing is cleared.
        val currentUserId = user.id ?: return

        val oldAssets =
            dbUseCase.getAllAtlasAssets().filter { it.teamId != user.activeTeamAndCompany?.teamId }

        if (oldAssets.isNotEmpty()) {
            // Clearing the timestamp makes shouldFetchBasedOnLastRequestTime return true on the
            // next check.
            resetFetchTime()
        }

        oldAssets.forEach {
            getStorageFile(it.id).delete()
        }
        // Row removal is left to this call with the current user id; the loop above only removed
        // files.
        dbUseCase.deleteOtherUserAtlasAssets(currentUserId)
    }

    private fun getDiff(
        newest: List<AtlasAssetDTO>,
        current: List<AtlasAssetDTO>,
    ): Pair<List<AtlasAssetDTO>, List<AtlasAssetDTO>> {
        // Quadratic equality scans. Example: newest [A, B2] and current [A, B] give toAdd [B2] and
        // toRemove [B].
        val toAdd = newest.filter { current.contains(it).not() }
        val toRemove = current.filter { newest.contains(it).not() }

        return toAdd to toRemove
    }

    private suspend fun handleDiff(
        toAdd: List<AtlasAssetDTO>,
        toRemove: List<AtlasAssetDTO>,
    ) {
        // Removal runs before addition, so for a changed asset with the same id the old row and
        // file are deleted first. The new row is then saved and its file downloaded again by the
        // worker.
        if (toRemove.isNotEmpty()) {
            dbUseCase.deleteAtlasAssets(toRemove.map { it.id })

            toRemove.forEach {
                getStorageFile(it.id).delete()
            }
        }

        if (toAdd.isNotEmpty()) {
            dbUseCase.saveAssets(toAdd.map { it.asEntity() })

            AtlasAssetsContentDownloadWorker.startContentDownloadWorker(context)
        }
    }

    /**
     * Throws IllegalStateException when the id is found neither in the database nor via the
     * fallback.
     */
    suspend fun getAssetById(id: String, withRemoteCheck: Boolean = true): AtlasAssetDTO {
        return withContext(Dispatchers.IO) {
            val assetDTO = dbUseCase.getAtlasAsset(id)

            if (assetDTO == null && withRemoteCheck) {
                // The remote fallback runs only when the fetch window has expired. In that case
                // loadAssets takes its refresh path, because the same check returns true there.
                if (shouldFetchBasedOnLastRequestTime()) {
                    val assets = loadAssets()
                    assets.find { it.atlasAssetDTO.id == id }?.atlasAssetDTO
                } else {
                    null
                }
            } else {
                assetDTO
            }
                ?: throw IllegalStateException("Cannot find asset with id ${id}")
        }
    }

    /**
     * Removing the rows, the folder and the timestamp means the next loadAssets always refreshes
     * from the API.
     */
    suspend fun deleteAll() {
        dbUseCase.deleteALl()
        FileHelper.createOrGetMainDirectory(storagePath).deleteRecursively()
        resetFetchTime()
    }

    internal suspend fun getAssetsFromDB(): List<AtlasAssetEntity> {
        val user = dataStoreRepository.cachedUser()
        // With no cached user, only rows whose team id is null match.
        return dbUseCase.getAllAtlasAssetsEntities().filter { it.teamId == user?.activeTeamAndCompany?.teamId }
    }

    private suspend fun shouldFetchBasedOnLastRequestTime(): Boolean {
        // A missing timestamp counts as stale.
        val assetLastFetchTime = fetchTimeManager.getFetchTime("atlas_fetch_timestamp") ?: return true
        val timeDiff = System.currentTimeMillis() - assetLastFetchTime

        return (timeDiff > MIN_REFETCH_TIME_MS)
    }

    private fun shouldFetchMissedBasedOnLastRequestTime(): Boolean {
        val assetLastFetchTime = lastMissedAssetsFetchTime
        val timeDiff = System.currentTimeMillis() - assetLastFetchTime

        return (timeDiff > MIN_REFETCH_MISSED_MS)
    }

    /**
     * Returns true only if some non-temporary GeoJSON asset has no file. With maxTries = 1 the
     * loop runs once and delays by 0; a database error is logged and yields false.
     */
    private suspend fun needFetchAssetsToFile(): Boolean {
        val maxTries = 1
        var needFetch: Boolean? = null
        var time = 0L

        repeat(maxTries) { iteration ->
            supervisorScope {
                try {
                    needFetch = nonTemporaryAtlasAssets(getAssetsFromDB()).filterAssetsToStore().isNotEmpty()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (needFetch == true) {
                return needFetch ?: false
            } else {
                delay(iteration * time)
            }
        }

        return needFetch ?: false
    }

    /**
     * Downloads missing GeoJSON files one at a time. A failure or an empty result for one asset is
     * recorded in failed and does not stop the others.
     */
    suspend fun downloadAndStoreDataToFile() {
        FileHelper.createOrGetMainDirectory(storagePath)

        val failed = mutableListOf<Pair<AtlasAssetDTO, Throwable>>()
        var time = System.currentTimeMillis()
        val fetchAssets: List<AtlasAssetDTO> =
            nonTemporaryAtlasAssets(getAssetsFromDB())
                .filterAssetsToStore()

        fetchAssets.forEach { atlasAssetDTO ->
            var fileSize: Long? = null
            supervisorScope {
                try {
                    fileSize =
                        withContext(Dispatchers.IO) {
                            // GeoJSON content comes from the files host, keyed by the URL-encoded asset key.
                            val url = AtlasConfig.ATLAS_API_BASE_URL + URLEncoder.encode(atlasAssetDTO.key, Charsets.UTF_8.name())

                            val result = downloadFileWithOkHttp(url, atlasAssetDTO.id)
                            time = System.currentTimeMillis()

                            result
                        }

                    // EMPTY_FILE_SIZE covers a non-OK status and any error caught inside the
                    // download.
                    if (fileSize == FileHelper.EMPTY_FILE_SIZE) {
                        failed.add(atlasAssetDTO to IllegalStateException("Empty file fetched."))
                    }
                } catch (e: Exception) {
                    failed.add(atlasAssetDTO to e)
                }
            }
        }

        // After a short pause, sizes are read for every asset attempted. Any error while reading
        // them produces an empty list instead.
        delay(500L)
        val sizes =
            runCatching {
                fetchAssets.map {
                    it.id to FileHelper.sizeFormatted(getStorageFile(it.id))
                }
            }.getOrDefault(listOf())

        _updateStoredAssetsEventsFlow.tryEmit(sizes)
    }

    /**
     * Returns EMPTY_FILE_SIZE if a non-empty file already exists, if the response is not 200 OK,
     * or if any exception occurs. Otherwise it streams the body into the file and returns the
     * file's length. Each call creates its own HttpClient, which is closed on exit.
     */
    suspend fun downloadFileWithOkHttp(
        url: String,
        fileId: String,
    ): Long {
        return withContext(Dispatchers.IO) {
            if (isStored(getStorageFile(fileId))) {
                return@withContext FileHelper.EMPTY_FILE_SIZE
            }

            val finalFile = getStorageFile(fileId)

            return@withContext try {
                HttpClient().use { client ->
                    val response: HttpResponse = client.get(url)

                    if (response.status == HttpStatusCode.OK) {
                        val channel: ByteReadChannel = response.bodyAsChannel()
                        FileOutputStream(finalFile).use { fileOutputStream ->
                            val buffer = ByteArray(DownloadWorker.BUFFER_SIZE)
                            var bytesRead: Int
                            // readAvailable returns -1 once the channel is closed and drained,
                            // which ends the loop.
                            while (channel.readAvailable(buffer, 0, buffer.size).also { bytesRead = it } != -1) {
                                fileOutputStream.write(buffer, 0, bytesRead)
                            }
                        }
                        finalFile.length()
                    } else {
                        return@withContext FileHelper.EMPTY_FILE_SIZE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The partial file is removed, because isStored(item) only checks existence and
                // would otherwise skip this asset on later runs.
                finalFile.delete()
                FileHelper.EMPTY_FILE_SIZE
            }
        }
    }

    /**
     * Stores the given file as a temporary GeoJSON asset of the current user and moves it into the asset storage.
     */
    suspend fun addTemporaryAsset(file: File): Pair<File, AtlasAssetDTO> {
        val user = dataStoreRepository.cachedUser()

        // Marked temporary via the last argument, so nonTemporaryAtlasAssets excludes it from
        // downloads. The team id comes from the cached user and may be null.
        val assetDTO =
            AtlasAssetEntity(
                file.nameWithoutExtension,
                file.lastModifiedSecure(),
                file.lastModifiedSecure(),
                file.nameWithoutExtension,
                user?.id,
                user?.activeTeamAndCompany?.teamId,
                null,
                AtlasAssetType.GEOJSON.assetName,
                null,
                true,
            )
        dbUseCase.insertAsset(assetDTO)
        // Moved into storage under its original name. getStorageFile finds it only if that name is
        // the id followed by ".geojson".
        val newFile = File(storagePath + File.separator + file.name)

        val renameResult = file.renameTo(newFile)
        // If the rename fails, the original file is returned and the row still exists.
        val resultFile = if (renameResult) newFile else file

        return resultFile to assetDTO.asExternalModel()
    }

    internal fun getCachedContent(id: String): File {
        return getStorageFile(id)
    }

    fun shutdown() {
        cancelIOScope()
    }

    /****
     * UTILS
     */

    internal fun nonTemporaryAtlasAssets(assets: List<AtlasAssetEntity>): List<AtlasAssetDTO> {
        return toAtlasAssets(assets.filter { it.isTemporary.not() })
    }

    private fun toAtlasAssets(assets: List<AtlasAssetEntity>): List<AtlasAssetDTO> {
        return assets.map { it.asExternalModel() }
    }

    internal fun getStorageFile(id: String): File {
        return File(storagePath + File.separator + id + ".geojson")
    }

    internal fun List<AtlasAssetDTO>.filterAssetsToStore(): List<AtlasAssetDTO> {
        // Keeps GeoJSON assets whose file does not exist yet. Other asset types are never
        // downloaded here.
        return this.filter { it.type == AtlasAssetType.GEOJSON.assetName && isStored(it).not() }
    }

    private fun isStored(file: File): Boolean {
        // Requires a non-empty file, unlike isStored(item) below. An empty file therefore shows as
        // not stored in the UI, yet it is skipped by filterAssetsToStore.
        return file.exists() && file.length() > 0
    }

    private fun isStored(item: AtlasAssetDTO): Boolean {
        return getStorageFile(item.id).exists()
    }

    private suspend fun resetFetchTime() {
        fetchTimeManager.clearFetchTime("atlas_fetch_timestamp")
    }

    companion object {
        private const val ATLAS_ASSET_FOLDER_NAME = "atlas_assets"

        /**
         * 6 × 60 × 60,000 = 21,600,000 ms.
         */
        private const val MIN_REFETCH_TIME_MS = 6 * 60 * 60_000 // 6 hours
        /**
         * 5 × 60,000 = 300,000 ms, the minimum gap between worker restarts from the database path.
         */
        private const val MIN_REFETCH_MISSED_MS = 5 * 60_000
    }
}
