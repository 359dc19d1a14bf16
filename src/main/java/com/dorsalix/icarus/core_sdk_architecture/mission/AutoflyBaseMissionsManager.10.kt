package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.geofenceStartErrorNameRes
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.rest.ExposureCompensationParam
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

abstract class AutoflyBaseMissionsManager(
    missionsRepository: AutoflyMissionsRepository,
    toastUtils: ToastUtils,
    flightTasksManager: AutoflyFlightTasksManager,
    teamsManager: TeamsManager,
    statusManager: AutoflyMissionStatusManager,
    eventsManager: AutoflyEventsManager,
    turbineConfigManager: TurbineConfigManager,
    flightPathManager: AutoflyFlightPathManager,
    fetchTimeManager: FetchTimeManager,
    taskGeofenceManager: AutoflyTaskGeofencingManager,
    dataStoreRepository: DataStoreRepository,
) : BaseManager() {


    companion object {
        private val TAG = AutoflyBaseMissionsManager::class.java.simpleName

        /**
         * Used whenever no other folder name source yields at least one letter or digit.
         */
        private const val DEFAULT_MISSION_FOLDER_NAME = "AutoflyMission"
    }

    /**
     * Repository of autofly missions.
     */
    protected val missionsRepository: AutoflyMissionsRepository = missionsRepository


    private var favoriteSIJob: Job? = null

    private var statusUpdateJob: Job? = null

    /**
     * Shows toast messages on UI.
     */
    protected val toastUtils: ToastUtils = toastUtils

    private val flightTasksManager: AutoflyFlightTasksManager = flightTasksManager

    private val teamsManager: TeamsManager = teamsManager

    /**
     * Manager used to update the mission status.
     */
    val statusManager: AutoflyMissionStatusManager = statusManager

    /**
     * Main events manager to notify observers of specific events.
     */
    protected val eventsManager: AutoflyEventsManager = eventsManager

    private val turbineConfigManager: TurbineConfigManager = turbineConfigManager

    private val flightPathManager: AutoflyFlightPathManager = flightPathManager

    private val fetchTimeManager: FetchTimeManager = fetchTimeManager

    private val taskGeofenceManager: AutoflyTaskGeofencingManager = taskGeofenceManager

    /**
     * Repository used to load stored program data.
     */
    protected val dataStoreRepository: DataStoreRepository = dataStoreRepository

    private var missionFolderName: String? = null


    protected abstract val waypointManager: AutoflyBaseWaypointManager

    /**
     * List of available heading modes.
     */
    protected abstract val availableHeadingModes: List<BaseMissionHeadingMode>

    /**
     * Preselected heading mode.
     */
    protected abstract val defaultHeadingMode: BaseMissionHeadingMode

    /**
     * Startup mission type.
     */
    protected abstract val defaultMissionAPI: AutoflyMissionAPI

    protected abstract fun onApiChanged()


    private fun updateMissionStatusIfNeed() {
        // Skips the update when the status already matches the operator state, so observers are
        // not notified of unchanged values.
        if (missionStatus.status != waypointManager.waypointMissionOperatorState) {
            statusManager.updateMissionStatus(waypointManager.waypointMissionOperatorState)
        }
    }

    private fun stopUpdatingMissionStatus() {
        statusUpdateJob.cancelCoroutine()
        // Cleared after cancelling so a finished job is not kept and a later start sees no running
        // update.
        statusUpdateJob = null
    }

    fun onSignedOut() {
        // Local work is stopped before the repository clears its signed-out state.
        onDestroy()
        missionsRepository.onSignedOut()
    }

    /**
     * Check time of last teams change comparing with last fetch of missions from the server.
     * If last team change is more recent than fetched time, reset the same way as on sign out.
     */
    private fun checkIfNeedReset() {
        // Errors from the timestamp lookups are only logged, so a failed check leaves the current
        // missions in place.
        getDefaultCoroutineScope().launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
            val lastTeamsChange = teamsManager.getTeamChangeTime()
            val missionsFetchTimestamp = fetchTimeManager.getFetchTime("missions_fetch_timestamp")
            // A reset happens only when both timestamps exist and the team changed strictly after
            // the last missions fetch. A missing value never triggers a sign-out.
            if (lastTeamsChange != null && missionsFetchTimestamp != null && lastTeamsChange > missionsFetchTimestamp) {
                onSignedOut()
            }
        }
    }

    fun handleImportedKMZMission(mission: AutoflyMission) {
        getDefaultCoroutineScope().launch(getDefExpHandler()) {
            missionsRepository.handleImportedMission(mission.mission)
        }
    }

    fun onFavoriteMissionToggle(id: String) {
        // Cancels any earlier toggle still running, so rapid taps do not each compute the list
        // from the same stale favourites and overwrite one another.
        favoriteSIJob.cancelCoroutine()
        favoriteSIJob = getDefaultCoroutineScope().launch(getDefExpHandler()) {
            val autoflyMission = missionsRepository.getMissionByIdLite(id)
            if (autoflyMission == null) {
                Timber.tag(TAG).d("onFavoriteMissionToggle: mission not found")
                return@launch
            }
            val activeTeamId = dataStoreRepository.cachedUser()?.activeTeamAndCompany?.teamId
            if (activeTeamId == null) {
                Timber.tag(TAG).d("onFavoriteMissionToggle: no active team")
                return@launch
            }
            // Only Smart Inspect missions take part in favourites. Toggles on other mission types
            // are ignored.
            if (autoflyMission.type == MissionTypeDTO.SMART_INSPECT) {
                val currentSIFavoritesAsIds = favoriteSIMissions.mapNotNull { entity ->
                    entity.id
                }
                val missionIds = when {
                    currentSIFavoritesAsIds.contains(id) -> {
                        // Toggling: an id already present is removed; otherwise it goes to the
                        // front and the list is capped. Example: [a, b, c, d, e] plus f gives [f,
                        // a, b, c, d].
                        currentSIFavoritesAsIds - id
                    }
                    else -> {
                        // Newest first, at most 5 favourites
                        currentSIFavoritesAsIds.toMutableList().apply { add(0, id) }.take(5)
                    }
                }
                updateFavoriteSIMissionsIds(
                    teamId = activeTeamId,
                    ids = missionIds,
                )
            }
        }
    }

    /**
     * Generate a mission folder name if possible based on stored data.
     */
    private fun missionFolderName(): String =
        runCatching {
            val selectedPath = flightPathManager.state.selectedFlightPath
            val selectedTask = flightTasksManager.selectedTask

            if (selectedPath != null) {
                return@runCatching when {
                    flightPathManager.state.isWindInspection && flightPathManager.state.inProgress -> {
                        val fpTitle = selectedPath.title
                        val selectedBlade = turbineConfigManager.config.selectedBlade
                        val selectedSide = turbineConfigManager.config.selectedSide

                        if (fpTitle == null || selectedBlade == null || selectedSide == null) {
                            missionStatus.selectedMission?.missionFolderName
                        } else {
                            "$fpTitle${selectedBlade.visibleName}${selectedSide.name}"
                        }
                    }
                    else -> {
                        missionStatus.selectedMission?.missionFolderName
                    }
                }
            }

            val taskTitle = selectedTask?.title
            when {
                taskTitle.isNullOrBlank() -> missionStatus.selectedMission?.missionFolderName
                else -> taskTitle
            }
        }
        .getOrNull()
        ?.filter { it.isLetterOrDigit() }
        ?.takeIf { it.isNotEmpty() }
        ?: DEFAULT_MISSION_FOLDER_NAME

    /**
     * Returns false when the geofence blocks a start. It then emits the blocked event and shows
     * the error toast, so callers need not report it again.
     */
    private fun checkGeofenceAndShowError(): Boolean {
        taskGeofenceManager.status.geofenceStartErrorNameRes().let { error ->
            if (error != null) {
                eventsManager.provideEvent(AutoflyEvent.MissionGeofenceBlocked(taskGeofenceManager.status.toStartTaskCondition().name))
                toastUtils.showToast(error)
                return false
            }
        }
        return true
    }

    private suspend fun updateFavoriteSIMissions(json: String) {
        supervisorScope {
            safeLaunchFavoriteSIMissions(
                json = json,
            )
        }
    }

    private suspend fun updateFavoriteSIMissionsIds(
        teamId: String,
        ids: List<String>,
    ) {
        // supervisorScope returns only after any coroutines started inside it finish, and a
        // failing child does not cancel the calling coroutine.
        supervisorScope {
            safeLaunchFavoriteSIMissionsIds(
                teamId = teamId,
                ids = ids,
            )
        }
    }

    // =====
    // Optionals
    // =====
    protected open suspend fun applyExposureCompensation(param: ExposureCompensationParam): Boolean = applyExposureCompensationSuspendImpl(this, param)
    protected open suspend fun createMediaFolder(name: String): Boolean = createMediaFolderSuspendImpl(this, name)
}
