package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.safeLaunchOrElse
import com.dorsalix.icarus.core_common.safeLaunchWithRetry
import com.dorsalix.icarus.core_common.safeLaunch
import com.dorsalix.icarus.core_common.safeLaunchOrNull
import android.graphics.Color
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.extensions.toTaskUIType
import com.dorsalix.icarus.core_database.use_case.MissionTemplatesDbUseCase
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.local.mission.toScreen
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.utils.ElevationFetchResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Manages the retrieval, caching, and state of missions from both remote APIs and the local database.
 *
 * This component acts as the core repository for mission data. It handles network connectivity checks,
 * pagination for waypoint missions, synchronization of Smart Inspect (SI) templates, and management
 * of the local database cache. It also coordinates with [AutoflyMissionUIManager] to update the UI state.
 *
 * @property missionsDbUseCase Use case for interacting with the local missions database.
 * @property templatesDbUseCase Use case for interacting with the local templates database.
 * @property networkConnectivityManager Manager for checking network status.
 * @property uiManager The manager responsible for the specific UI state of missions.
 * @property dataStoreRepository Repository for storing pagination state.
 */
class AutoflyMissionsRepository(
    internal val missionsDbUseCase: MissionsDbUseCase,
    internal val templatesDbUseCase: MissionTemplatesDbUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val uiManager: AutoflyMissionUIManager,
    private val statusManager: AutoflyMissionStatusManager,
    private val suggestedMissionsSortUseCase: SuggestedMissionsSortUseCase,
    private val fetchTimeManager: FetchTimeManager,
    private val elevationsManager: AutoflyElevationsManager,
    private val missionImportManager: AutoflyMissionImportManager,
    internal val dataStoreRepository: DataStoreRepository,
    internal val eventsManager: AutoflyEventsManager,
) : BaseManager() {

    /**
     * The API interface, resolved from Koin on each access.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    /**
     * Index of the waypoint currently targeted for the selected mission.
     * Setting it updates [currentTargetWaypointIndexFlow] and the UI state.
     */
    var currentTargetWaypointIndex: Int? = null
        set(value) {
            // The field is assigned before the handler runs, so code reached from the handler
            // reads the new index. The handler runs even when the value is unchanged.
            field = value
            handleTargetWaypointChanged(value)
        }
    private var loadedWaypointMissionsNextToken: String? = null
    /**
     * Initialised from the property declared above, which is still null at construction time.
     */
    private val _currentTargetWaypointIndexFlow = MutableStateFlow(currentTargetWaypointIndex)

    /**
     * Whether the mission should be started once it is ready to execute.
     */
    var startOnReadyToExecute = false

    /**
     * Loading status of the Smart Inspect and waypoint missions.
     */
    var loadingState: MissionsLoadingState = MissionsLoadingState()
        private set

    /**
     * State flow exposing the index of the waypoint currently targeted for the selected mission.
     */
    val currentTargetWaypointIndexFlow: StateFlow<Int?> = _currentTargetWaypointIndexFlow.asStateFlow()

    /**
     * Emits a signal when the available missions list has been updated (e.g., after a fresh fetch or DB refresh).
     */
    val missionsUpdateEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Retrieves lightweight mission details from the local database.
     * Used for operations where full mission route data is not required.
     */
    suspend fun getMissionByIdLite(id: String?): MissionLite? = safeLaunchOrNull {
        id?.let { missionsDbUseCase.getMissionLite(it) }
    }

    /**
     * Retrieves a specific Smart Inspect template by ID.
     */
    suspend fun getSmartInspectTemplate(id: String?): SmartInspectTemplate? = id?.let {
        // A null id returns null without a database call.
        safeLaunchOrNull {
            templatesDbUseCase.getTemplate(it)
        }
    }

    /**
     * Retrieves full mission details, checking the local database first and optionally falling back to the API.
     *
     * @param id The unique identifier of the mission.
     * @param withRemoteCheck If `false`, returns null if the mission is not in the local DB. If `true`, fetches it via API.
     * @return The full [Mission] object or null if not found.
     */
    suspend fun getMissionById(id: String? = null, withRemoteCheck: Boolean = true): Mission? {
        if (id == null) return null
        // The local database is checked first, and a database failure counts as not found.
        val localMission = safeLaunchOrNull { missionsDbUseCase.getMission(id) }?.copyMission()
        // The remote request runs only when the mission is missing locally and withRemoteCheck is
        // true. Its result is returned without being written to the database here.
        if (localMission != null || !withRemoteCheck) return localMission
        return safeLaunchWithRetry<Mission?> { apiInterface.getMissionById(id) }
    }

    /**
     * Orchestrates the loading of missions from various endpoints (Waypoints, Corridor, Mapping, SI) based on the requested type.
     *
     * If [type] is provided, it loads more items for that specific category.
     * If [type] is null, it performs a full initial load of Smart Inspect and waypoint missions.
     *
     * Workflow:
     * 1. Returns if a load is already in progress.
     * 2. Updates UI state flags if specific types are requested.
     * 3. Loads Smart Inspect missions on the initial load.
     * 4. Initiates specific loaders based on the type:
     *    - **Null (Initial Load)**: Loads recent remote data.
     *    - **Specific Type**: Loads pagination data for that type.
     * 5. Prefetches elevation data for the stored missions (AGL).
     * 6. Uploads imported missions that have not been uploaded yet via [AutoflyMissionImportManager].
     *
     * @param type Defines which mission category to load.
     * @param forceLoad Passed to the initial waypoint missions load.
     */
    suspend fun loadMissions(
        type: MissionLoadingType?,
        forceLoad: Boolean,
    ) {
        // While loadingState reports a load in progress, a second call returns without changing
        // any state, so two loads cannot interleave their token and flag updates.
        if (loadingState.isLoading) return
        when (type) {
            // The matching load-more flag is turned off for the duration of the request;
            // it is set again once the page arrives.
            MissionLoadingType.Corridor -> updateUiState(isLoadMoreCorridorAvailable = false)
            MissionLoadingType.Mapping -> updateUiState(isLoadMoreMappingAvailable = false)
            MissionLoadingType.Waypoints -> updateUiState(isLoadMoreWaypointsAvailable = false)
            null -> kotlin.Unit
        }
        // Smart Inspect missions are only loaded on the initial load, when type is null.
        loadingState = loadingState.copy(isLoadingSI = type == null, isLoadingWaypoint = true)
        if (loadingState.isLoadingSI) {
            val isSILoaded = loadSmartInspects()
            // Smart Inspect is done but waypoints are still loading, so the UI can be told about
            // SI missions before the waypoint request finishes.
            loadingState.copy(
                isLoadingSI = false,
                isLoadingWaypoint = true,
                isLoadedSI = isSILoaded
            ).also {
                loadingState = it
                // tryEmit never suspends. The signal carries no data, so a dropped signal when the
                // single buffer slot is full costs nothing.
                if (isSILoaded) missionsUpdateEvent.tryEmit(Unit)
            }
        }
        Timber.tag(TAG).d("Loading waypoint missions - loadMore($type), forceLoad($forceLoad)")
        // The value holds whether another page exists, not whether items arrived; a failed request
        // gives false.
        val waypointsAvailable = if (type == null) loadRemoteWaypointMissions(forceLoad)
        else {
            loadMoreMissions(type)
        }
        Timber.tag(TAG)
            .d("Fetched waypoint missions: $waypointsAvailable")
        loadingState.copy(
            isLoadingWaypoint = false,
            isLoadedWaypoint = waypointsAvailable,
        ).also {
            loadingState = it
            // The fetch time is only recorded when loadingState reports the data as loaded.
            if (loadingState.isLoaded) fetchTimeManager.updateFetchTime("missions_fetch_timestamp")
        }
        loadAGLMissionsElevations()
        missionImportManager.checkAndUploadNotUploadedMissions()
        // Emitted on every completed call, including ones where both requests failed.
        missionsUpdateEvent.tryEmit(Unit)
    }

    /**
     * Runs in the background and returns at once; loadMissions does not wait for the elevation
     * prefetch to finish.
     */
    private fun loadAGLMissionsElevations() {
        ioCoroutineScope.launch(defExpHandler) {
            val pageSize = 10
            var offset = 0

            while (true) {
                val nextPage = safeLaunchOrNull { missionsDbUseCase.getMissionsByHeightMode(MissionHeightMode.ABOVE_GROUND_LEVEL, pageSize, offset) }
                val coords = nextPage.orEmpty().flatMap { mission ->
                    mission.missionRoute.orEmpty().map { it.asAutoflyLocation2D() }
                }
                if (coords.isNotEmpty()) {
                    val result = elevationsManager.fetchElevations(coords)
                    // A failed elevation fetch is only logged, and the loop moves on to the next
                    // page.
                    if (result is ElevationFetchResult.Failure) {
                        Timber.tag(TAG).e(
                            result.cause,
                            "AGL elevation prefetch failed for ${coords.size} coordinates at offset $offset"
                        )
                    }
                }

                // Paging stops on a short or empty page. With 23 AGL missions the pages hold 10,
                // 10 and 3, so the loop stops after the third query at offset 20. With exactly 20,
                // a fourth query at offset 30 returns nothing and ends it. A failed query gives
                // null and also ends the loop.
                offset += pageSize
                // A short or empty page means there are no more missions
                if (nextPage.isNullOrEmpty() || nextPage.size != pageSize) break
            }
        }
    }

    /**
     * Fetches the first page of standard waypoint missions.
     *
     * @return `true` if there are more pages available.
     */
    private suspend fun loadRemoteWaypointMissions(forceLoad: Boolean): Boolean = safeLaunchOrNull {
        // Without forceLoad the request resumes from the token kept in memory, so this can fetch a
        // later page rather than the first.
        if (forceLoad) loadedWaypointMissionsNextToken = null
        val response = apiInterface.getMissions(loadedWaypointMissionsNextToken, WAYPOINT_MISSIONS_PAGE_SIZE)
        // The token is replaced before the page is saved; a null token means the server has no
        // further page.
        loadedWaypointMissionsNextToken = response.nextToken
        val hasNextPage = response.nextToken != null
        saveWaypointMissionsPage(response.items, hasNextPage)
        determineAndUpdateNewUiState(hasNextPage)
        hasNextPage
    } ?: false

    /**
     * Fetches additional missions for a specific category.
     *
     * @param requestedType The category of missions to load (Waypoints, Corridor, Mapping).
     * @return `true` if there are more pages available.
     */
    private suspend fun loadMoreMissions(
        requestedType: MissionLoadingType
    ): Boolean = safeLaunchOrNull {
        // The category is sent as its storeKey, with the page token saved under that key, and the
        // next token is saved there for the following load.
        val saved = runCatching { gson.fromJson(dataStoreRepository.getString(requestedType.storeKey), PaginationState::class.java) }.getOrNull()
        val response = apiInterface.getMissions(saved?.nextToken, limit = WAYPOINT_MISSIONS_PAGE_SIZE, filter = requestedType.storeKey)
        dataStoreRepository.setString(requestedType.storeKey, gson.toJson(PaginationState(nextToken = response.nextToken)))
        // This result sets the load-more flag of the requested category only.
        val hasNextPage = response.nextToken != null
        saveWaypointMissionsPage(response.items, hasNextPage)
        when (requestedType) {
            MissionLoadingType.Corridor -> updateUiState(isLoadMoreCorridorAvailable = hasNextPage)
            MissionLoadingType.Mapping -> updateUiState(isLoadMoreMappingAvailable = hasNextPage)
            MissionLoadingType.Waypoints -> updateUiState(isLoadMoreWaypointsAvailable = hasNextPage)
        }
        hasNextPage
    } ?: false

    /**
     * Updates the UI state to reflect which mission categories have more pages of data to load.
     *
     * A category is available when the API reported a next page and no pagination state is stored
     * for it yet, or when its stored pagination state has a next page.
     */
    internal suspend fun determineAndUpdateNewUiState(hasNextWPMissionsPage: Boolean) {
        // Missing or unparseable JSON yields null, which counts as no stored pagination state.
        val wpPaginationData = runCatching {
            gson.fromJson(
                dataStoreRepository.getString(MissionLoadingType.Waypoints.storeKey),
                PaginationState::class.java
            )
        }.getOrNull()
        val corridorPaginationData = runCatching {
            gson.fromJson(
                dataStoreRepository.getString(MissionLoadingType.Corridor.storeKey),
                PaginationState::class.java
            )
        }.getOrNull()
        val mappingPaginationData = runCatching {
            gson.fromJson(
                dataStoreRepository.getString(MissionLoadingType.Mapping.storeKey),
                PaginationState::class.java
            )
        }.getOrNull()
        // A category is offered when the server reported a next page and nothing is stored for it,
        // or when its stored state has a next page. Server next page and no stored state gives
        // true. No server next page but stored state with a next page gives true. Server next page
        // but stored state without one gives false.
        val wayPointsAvailable =
            (hasNextWPMissionsPage && wpPaginationData == null) || wpPaginationData?.hasNextPage() == true
        val corridorAvailable =
            (hasNextWPMissionsPage && corridorPaginationData == null) || corridorPaginationData?.hasNextPage() == true
        val mappingAvailable =
            (hasNextWPMissionsPage && mappingPaginationData == null) || mappingPaginationData?.hasNextPage() == true
        Timber.tag(TAG)
            .d("updateUiState: Waypoints available? $wayPointsAvailable (hasNextPage: $hasNextWPMissionsPage, pagination: $wpPaginationData, ${wpPaginationData?.hasNextPage()})")
        Timber.tag(TAG)
            .d("updateUiState: Corridor available? $corridorAvailable (hasNextPage: $hasNextWPMissionsPage, pagination: $corridorPaginationData, ${corridorPaginationData?.hasNextPage()})")
        Timber.tag(TAG)
            .d("updateUiState: Mapping available? $mappingAvailable ((hasNextPage: $hasNextWPMissionsPage, pagination: $mappingPaginationData, ${mappingPaginationData?.hasNextPage()})")
        updateUiState(wayPointsAvailable, corridorAvailable, mappingAvailable)
    }

    /**
     * Updates the flags in the mission's UI state. A null flag keeps its current value.
     */
    internal fun updateUiState(
        isLoadMoreWaypointsAvailable: Boolean? = null,
        isLoadMoreCorridorAvailable: Boolean? = null,
        isLoadMoreMappingAvailable: Boolean? = null
    ) {
        // A null argument keeps the current flag, and a current null flag becomes false.
        uiManager.uiState = uiManager.uiState.copy(
            isLoadMoreWaypointsAvailable = isLoadMoreWaypointsAvailable
                ?: (uiManager.uiState.isLoadMoreWaypointsAvailable == true),
            isLoadMoreCorridorAvailable = isLoadMoreCorridorAvailable
                ?: (uiManager.uiState.isLoadMoreCorridorAvailable == true),
            isLoadMoreMappingAvailable = isLoadMoreMappingAvailable
                ?: (uiManager.uiState.isLoadMoreMappingAvailable == true)
        )
    }

    /**
     * Clears stored pagination tokens from persistence.
     */
    internal suspend fun clearStoredPaginationState() {
        dataStoreRepository.setString(MissionLoadingType.Waypoints.storeKey, null)
        dataStoreRepository.setString(MissionLoadingType.Corridor.storeKey, null)
        dataStoreRepository.setString(MissionLoadingType.Mapping.storeKey, null)
    }

    /**
     * Loads Smart Inspect missions.
     *
     * Workflow:
     * 1. Attempts to load remote templates using the template API.
     * 2. If the template API returns null (API unusable), falls back to the legacy SI mission endpoint (`filter=smart-inspect`).
     * 3. Updates the local cache with the fetched data.
     * @return `true` if the Smart Inspect data was loaded and stored.
     */
    private suspend fun loadSmartInspects(): Boolean {
        val loadedSITemplates = loadRemoteTemplates()

        // Only a null result (failed request) triggers the fallback; an empty template list is
        // saved as is.
        if (loadedSITemplates == null) {
            Timber.tag(TAG).w("Template API unusable, falling back to filter=smart-inspect")
            // If the legacy request also fails, nothing is deleted and the result is false.
            val siMissions = safeLaunchOrNull { Ref.ObjectRef<List<Mission>?>().also { fetchSmartInspects(it, this) }.element }
                ?: return false
            Timber.tag(TAG).i("Fetched SI missions: ${siMissions.size} (legacy endpoint)")
            // Templates are cleared so that only the legacy SI missions remain in the cache.
            safeLaunchOrNull { templatesDbUseCase.deleteTemplates() }
            updateSICachedMissions(siMissions)
            // Returns true once the legacy fetch has succeeded, whatever the outcome of the cache
            // write.
            return true
        }

        Timber.tag(TAG).i("Fetched SI templates: ${loadedSITemplates.size} (template API)")
        // Comparing with true turns a null result into false.
        return safeLaunchWithRetry {
            templatesDbUseCase.replaceTemplates(loadedSITemplates)
            true
        } == true
    }

    /**
     * Retrieves SI templates from the remote API, or null if the request failed.
     */
    private suspend fun loadRemoteTemplates(): List<SmartInspectTemplate>? =
        Ref.ObjectRef<List<SmartInspectTemplate>?>().also { coroutineScope { loadRemoteTemplatesSafeLaunch(it, this@AutoflyMissionsRepository) } }.element

    /**
     * Updates the local database cache with a list of Smart Inspect missions.
     * Uses a retry mechanism to ensure data integrity.
     */
    private suspend fun updateSICachedMissions(loadedSIMissions: List<Mission>) {
        safeLaunchWithRetry {
            missionsDbUseCase.run { deleteSIMissions(); saveMissions(loadedSIMissions) }; true
        }
    }

    /**
     * Retrieves the list of missions that should be displayed based on the current UI task type
     * and flight path state. This method queries the local database.
     *
     * @return A sorted list of [MissionLite] objects matching the criteria.
     */
    suspend fun getSelectedMissionsLite(): List<MissionLite> {
        val safeTaskType = uiManager.uiState.tasksUIType
        // Only an explicit true selects in-progress missions; null counts as false.
        val inProgressOnly = uiManager.uiState.flightPathState.inProgress == true
        // A database failure gives an empty list rather than an exception.
        val missions = safeLaunchOrElse(emptyList()) {
            Ref.ObjectRef<List<MissionLite?>>().also { SelectedMissionsLiteWork(it, inProgressOnly, safeTaskType, this)() }.element.filterNotNull()
        }

        return when (uiManager.uiState.sortType) {
            MissionSortType.DATE_DEST -> missions.sortedByDescending { it.updatedAt }
            MissionSortType.DATE_ASC -> missions.sortedBy { it.updatedAt }
            // Names compare by Kotlin's natural String order, which is case-sensitive.
            MissionSortType.NAME_DEST -> missions.sortedByDescending { it.name }
            MissionSortType.NAME_ASC -> missions.sortedBy { it.name }
            MissionSortType.SUGGESTED -> suggestedMissionsSortUseCase.sortMissions(missions)
        }
    }

    /**
     * Retrieves lightweight mission objects for a specific list of IDs from the local database.
     *
     * @param ids The list of unique identifiers for the missions to retrieve.
     * @return A list of found [MissionLite] objects, or an empty list if the lookup failed.
     */
    suspend fun getMissionsLiteByIds(ids: List<String>?): List<MissionLite> {
        // A null id list is queried as an empty list.
        return safeLaunchOrElse(emptyList()) { missionsDbUseCase.getMissionsByIds(ids.orEmpty()) }
    }

    /**
     * Processes a mission received from an external source.
     *
     * Handles both online and offline scenarios:
     *
     * + Online Mode:
     *   - Updates the UI state to indicate loading of the selected mission.
     *   - Delegates the mission to [AutoflyMissionImportManager].
     *   - Shows the returned mission (or the imported one) and makes it the selected mission.
     *
     * + Offline Mode:
     *   - Delegates the mission to [AutoflyMissionImportManager].
     *   - Shows the imported mission on the screen matching its mission type and makes it the selected mission.
     */
    suspend fun handleImportedMission(importedMission: Mission) {
        if (networkConnectivityManager.isNetworkAvailable().not()) {
            // Offline, the manager's result is ignored and the imported mission is shown as
            // received.
            missionImportManager.handleImportedMission(importedMission)
            handleImportedUploadResult(importedMission)
            return
        }
        uiManager.uiState = uiManager.uiState.copy(isImportingMission = true)
        val uploadedMission = missionImportManager.handleImportedMission(importedMission)
        uiManager.uiState = uiManager.uiState.copy(isImportingMission = false)
        // Falls back to the imported mission when the manager returns null.
        handleImportedUploadResult(uploadedMission ?: importedMission)
    }

    /**
     * Shows the imported mission on the screen matching its type and makes it the selected mission.
     */
    private fun handleImportedUploadResult(finalMission: Mission) {
        // Screen and task type both come from missionTypeChecked, so the list shown matches the
        // mission's type.
        uiManager.uiState = uiManager.uiState.copy(
            screen = finalMission.missionTypeChecked.toScreen(),
            tasksUIType = finalMission.missionTypeChecked.toTaskUIType()
        )
        statusManager.updateSelectedMission(finalMission)
        missionsUpdateEvent.tryEmit(Unit)
    }

    /**
     * Cleans up all repository state when the user signs out.
     *
     * This ensures that no session-specific mission data, pagination tokens,
     * or UI flags persist across different accounts.
     */
    fun onSignedOut() {
        uiManager.handleCancelMissionConfirmEvent()
        loadingState = MissionsLoadingState()
        statusManager.reset()

        startOnReadyToExecute = false
        // Goes through the setter, so the index flow also receives null; the UI fields it writes
        // are then replaced by the full reset below.
        currentTargetWaypointIndex = null
        loadedWaypointMissionsNextToken = null

        // Replaces the whole UI state with defaults, after the setter call above has written its
        // fields.
        uiManager.uiState = MissionUIState()

        // The stored data is cleared in the background. An exception is logged and skips the
        // remaining steps, so the order is fetch time, then pagination state, then missions.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            fetchTimeManager.clearFetchTime("missions_fetch_timestamp")
            clearStoredPaginationState()
            missionsDbUseCase.deleteMissions()
        }
    }

    /**
     * Handles changes to the target waypoint index.
     *
     * It performs two main actions:
     * 1. Updates the `_currentTargetWaypointIndexFlow` with the new index.
     * 2. Retrieves the corresponding waypoint from the selected mission's route and updates the
     *    target waypoint and its control message and color in the UI state.
     *
     * @param targetWaypoint The index of the target waypoint, or `null` if the target is cleared.
     */
    private fun handleTargetWaypointChanged(targetWaypoint: Int?) {
        _currentTargetWaypointIndexFlow.update { targetWaypoint }

        // With no selected mission or an index outside the route, the waypoint is null and the
        // message and colour are cleared.
        val currentWaypoint =
            targetWaypoint?.let { statusManager.missionStatus.selectedMission?.missionRoute?.getOrNull(it) }
        uiManager.uiState = uiManager.uiState.copy(
            targetExecutingIndex = targetWaypoint,
            targetWaypointMessage = currentWaypoint?.message,
            targetWaypointColor = currentWaypoint?.messageColor?.let { missionColor ->
                runCatching {
                    // Color.parseColor throws for a string it cannot parse, and that case becomes
                    // a null colour.
                    Color.parseColor(missionColor)
                }.getOrNull()
            }
        )
    }

    /**
     * Generates a concise string representation of a [Mission] for logging purposes.
     *
     * The output format is: `ID - Last Updated Date - Type - Is Smart Inspect?`
     *
     * @return A formatted string containing key mission identifiers.
     */
    internal fun Mission.logData(): String {
        return "$id - " +
                DateUtil.dateFormattedDebug(updatedTimestamp) +
                " - $missionType" +
                " - $isSmartInspect"
    }


    /**
     * Persists a page of waypoint missions to the local database.
     *
     * @param items The list of [Mission] objects to save.
     * @param hasNextPage Whether more pages are available.
     */
    internal suspend fun saveWaypointMissionsPage(
        items: List<Mission>? = null,
        hasNextPage: Boolean = false,
    ) {
        safeLaunch {
            items?.forEach { Timber.tag(TAG).d("Saving waypoint mission: ${it.logData()}") }
            // Null items are inserted as an empty list.
            missionsDbUseCase.saveMissions(items.orEmpty())
            Timber.tag(TAG).d("Saved waypoint missions page: ${items?.size}, hasNextPage($hasNextPage)")
        }
    }

    /**
     * MISSIONS_VALIDITY_OFFSET_MS is 60 days: 60 × 86,400,000 ms = 5,184,000,000 ms.
     * DISABLE_MISSION_CONFIRMATION_DELAY_MS is 8 seconds.
     */
    companion object {
        /** Tag used for logging purposes. */
        val TAG: String = AutoflyMissionsRepository::class.java.simpleName

        /** Delay in milliseconds before confirming a mission disable request. */
        const val DISABLE_MISSION_CONFIRMATION_DELAY_MS = 8000L

        /** Number of SI templates to fetch in a single paginated request. */
        private const val SI_TEMPLATES_PAGE_SIZE = 50

        /** Number of waypoint missions to fetch in a single paginated request. */
        private const val WAYPOINT_MISSIONS_PAGE_SIZE = 50

        /** Limit for the total number of SI templates to fetch. */
        private const val SI_TEMPLATES_MAX_COUNT = 500

        /** The threshold for valid missions validity (60 days). */
        const val MISSIONS_VALIDITY_OFFSET_MS = 5_184_000_000L
    }
}
