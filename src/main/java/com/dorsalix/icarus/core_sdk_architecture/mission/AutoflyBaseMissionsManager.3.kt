package com.dorsalix.icarus.core_sdk_architecture.mission

import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.rest.ExposureCompensationParam
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@Suppress("unused")
abstract class AutoflyBaseMissionsManager(
    internal val missionsRepository: AutoflyMissionsRepository,
    internal val missionUIManager: AutoflyMissionUIManager,
    private val userRepository: AutoflyUserRepository,
    internal val configManager: AutoflyMissionConfigManager,
    internal val statusManager: AutoflyMissionStatusManager,
    private val remainingTimeManager: MissionRemainingTimeManager,
    internal val dataStoreRepository: DataStoreRepository,
    protected open val loadFunctionLoadsMissionOnCallback: Boolean,
) : BaseManager() {
    private var exposureCompensationJob: Job? = null

    /**
     * Built on first access, then the same observer instance is returned every time.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy { AutoflyDefaultLifecycleObserver() }

    /**
     * The object body is empty, so every callback falls back to the listener interface's default
     * methods.
     */
    protected val baseWaypointManagerCallback: AutoflyBaseWaypointManager.WaypointManagerCallbackListener =
        object : AutoflyBaseWaypointManager.WaypointManagerCallbackListener {}

    // Fires on repository updates and on every UI event
    val missionsUpdateEvent: Flow<Unit>
        get() = merge(
            missionsRepository.getMissionsUpdateEvent(),
            missionUIManager.uiEvent.map { }
        )

    val userId: String?
        get() = userRepository.getUser()?.id

    val originSelectedMission: Mission?
        get() = statusManager.originSelectedMission

    val missionStatus: MissionStatus
        get() = statusManager.missionStatus

    /**
     * The previous job is read before the field is replaced, so the new coroutine still gets a
     * handle to it while the field points at the new one.
     */
    private fun enqueueExposureCompensation(action: MissionActionWithParam) {
        val prev = exposureCompensationJob
        exposureCompensationJob = defaultCoroutineScope.launch(defExpHandler) {
            runExposureCompensation(prev, action)
        }
    }

    val startOnReadyToExecute: Boolean
        get() = missionsRepository.getStartOnReadyToExecute()

    val uiState: MissionUIState
        get() = missionUIManager.uiState

    val uiStateFlow: Flow<MissionUIState>
        get() = missionUIManager.uiStateFlow

    val missionConfig: LocalMissionConfig
        get() = configManager.missionConfig

    open fun onCreate() {
        configManager.initConfig()
        checkIfNeedReset()
        initListeners()
        remainingTimeManager.init()
    }

    open fun onDestroy() {
        waypointManager.onDestroy()
        remainingTimeManager.destroy()
        cancelScopes()
    }

    open fun onStart() {
        // Each start rebuilds the config from the waypoint manager's current APIs and heading
        // modes, keeping the other fields of the existing config.
        val newMissionConfig = missionConfig.copy(
            defaultMissionAPI = waypointManager.getDefaultMissionAPI(),
            availableAPIs = waypointManager.getAvailableAPIs(),
            headingModes = availableHeadingModes,
        )
        configManager.updateConfig(config = newMissionConfig)
        waypointManager.setWaypointManagerCallbackListener(baseWaypointManagerCallback)
        startUpdatingMissionStatus()
        // Any earlier collector is cancelled first, so repeated onStart calls keep only one
        // collector of the favourites key.
        cancelCoroutine(favoriteSIMissionsListeningJob)
        // Identical consecutive values are skipped. A failure is only printed and ends collection,
        // so favourites stop updating until the next onStart.
        favoriteSIMissionsListeningJob = dataStoreRepository.getStringFlow(KEY_FAVORITE_SI_MISSIONS)
            .distinctUntilChanged()
            .onEach { updateFavoriteSIMissions(it) }
            .catch { it.printStackTrace() }
            .launchIn(ioCoroutineScope)
    }

    open fun onStop() {
        // The callback is detached on stop and attached again in onStart.
        waypointManager.setWaypointManagerCallbackListener(null)
        stopUpdatingMissionStatus()
        cancelCoroutine(favoriteSIMissionsListeningJob)
        favoriteSIMissionsListeningJob = null
    }

    /**
     * Both operations report false unless a subclass overrides them.
     */
    open suspend fun applyExposureCompensation(param: ExposureCompensationParam): Boolean = false

    open suspend fun createMediaFolder(folderName: String): Boolean = false

    //region FavoriteSIMissions

    companion object {
        private const val KEY_FAVORITE_SI_MISSIONS = "favorite_si_missions_ids"
    }

    /**
     * Writable inside the module; outside callers read it through favoriteSIFlow.
     */
    internal val _favoriteSIFlow = MutableStateFlow<List<MissionUIWrapper>>(emptyList())
    val favoriteSIFlow = _favoriteSIFlow.asStateFlow()

    val favoriteSIMissions
        get() = _favoriteSIFlow.value

    private var favoriteSIMissionsListeningJob: Job? = null
}
