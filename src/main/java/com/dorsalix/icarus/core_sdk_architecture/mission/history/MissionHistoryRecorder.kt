/*
 * Records a mission history entry in the database when a mission starts and closes that same entry
 * when the mission ends. The two are matched through the start timestamp. On start, the code
 * gathers the cached user, selected mission, executing task, its job and turbine blade data, then
 * keeps the start time in memory and in the data store before saving. On end, it reads that time
 * back, memory first and the data store second, and updates the mission's latest entry only if
 * that entry's startTime equals it. loadLastMissionHistory publishes the latest entry for a
 * mission through a StateFlow, and all work runs on ioCoroutineScope with handlers that discard
 * exceptions.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.history

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Records mission history entries when a mission starts and updates them when it ends.
 */
class MissionHistoryRecorder(
    private val db: MissionHistoryUseCase,
    private val dataStoreRepository: DataStoreRepository,
    private val missionUIManager: AutoflyMissionUIManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
    private val jobsRepository: AutoflyFlightJobsRepository,
    private val tasksManager: AutoflyFlightTasksManager,
    private val missionConfigManager: AutoflyMissionConfigManager,
    private val djiManager: AutoflyDJIManager,
) : BaseManager() {

    // region Variables
    private var loadLastMissionHistoryJob: Job? = null

    /**
     * Written only by loadLastMissionHistory; it stays null until a load finishes or when the
     * mission has no history.
     */
    private val _currentMissionLastHistoryFlow = MutableStateFlow<MissionHistory?>(null)
    val currentMissionLastHistoryFlow: StateFlow<MissionHistory?> = _currentMissionLastHistoryFlow.asStateFlow()
    val currentMissionHistory get() = _currentMissionLastHistoryFlow.value

    /**
     * Once set, this in-memory start time is preferred, so the data store is read only while it is
     * still null, for example after a fresh instance is created.
     */
    private var lastMissionHistorySaveTime: Long? = null
    // endregion
    
    // region Calls
    fun saveMissionHistoryOnStart(folderName: String) {
        // The empty handler swallows any failure, so a failed save leaves no entry and reports
        // nothing.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            saveMissionHistorySuspend(folderName)
        }
    }

    /**
     * A non-null stoppedAtWaypoint also makes the update record the aircraft's current location.
     */
    fun saveMissionHistoryOnEnd(missionId: String?, stoppedAtWaypoint: Int? = null) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            updateMissionHistorySuspend(missionId, stoppedAtWaypoint)
        }
    }

    fun loadLastMissionHistory(missionId: String) {
        // Cancelling the previous load keeps a slower earlier query from overwriting the flow
        // after a newer request for another mission.
        loadLastMissionHistoryJob.cancelCoroutine()
        loadLastMissionHistoryJob = null
        loadLastMissionHistoryJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val missionHistory = db.getLastHistoryByMissionId(missionId)
            _currentMissionLastHistoryFlow.update { missionHistory }
        }
    }

    /**
     * Memory is set before the write, so the end path sees the new time even if persisting fails.
     * The join makes the caller wait for the write, and the supervisor scope keeps a failing write
     * from cancelling the save.
     */
    private suspend fun updateLastMissionHistorySaveTime(time: Long?) {
        lastMissionHistorySaveTime = time
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                dataStoreRepository.setLong("last_mission_history_save_time", time)
            }.join()
        }
    }

    /**
     * Returns null when neither memory nor the data store has a value, which makes the end update
     * skip.
     */
    private suspend fun lastMissionHistorySaveTime(): Long? {
        if (lastMissionHistorySaveTime != null) {
            return lastMissionHistorySaveTime
        }
        var localTime: Long? = null
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                localTime = dataStoreRepository.getLong("last_mission_history_save_time")
            }.join()
        }
        return localTime
    }
    // endregion

    private suspend fun saveMissionHistorySuspend(folderName: String) {
        // Without a cached user nothing is saved, and the stored start time is left unchanged.
        val user = dataStoreRepository.cachedUser() ?: return
        val flightPath = missionStatusManager.missionStatus.selectedMission
        val flightTask = getCurrentExecutingTask()
        // The job is looked up only when the executing task has an id.
        val openAPIJob = flightTask?.id?.let { jobsRepository.jobByTaskId(taskId = it) }
        val turbineInspectionConfig = missionUIManager.uiState.turbineInspectionConfig
        val flightTaskBlade = flightTask?.context?.properties?.blades?.let {
            it.taskBladeBySelectedBlade(turbineInspectionConfig.selectedBlade)
        }

        // The time is stored before the required fields below are checked. If user id, team id,
        // mission id or mission name is null, nothing is saved, but the stored time has still
        // changed. A later end call then finds that the latest entry's startTime does not match,
        // so it updates nothing.
        val startTime = System.currentTimeMillis()
        updateLastMissionHistorySaveTime(time = startTime)

        db.saveHistory(
            MissionHistory(
                startTime = startTime,
                startedFromIndex = missionConfigManager.missionConfig.startOptionWaypointIndex,
                startedFromLocation = missionConfigManager.missionConfig.startOptionMissionLocation,
                userId = user.id ?: return,
                teamId = user.activeTeamAndCompany?.teamId ?: return,
                missionId = flightPath?.id ?: return,
                missionName = flightPath.missionName ?: return,
                missionType = flightPath.missionType,
                missionFolderNameSuffix = folderName,
                taskId = flightTask?.id,
                taskName = flightTask?.title,
                taskType = flightTask?.type,
                jobId = openAPIJob?.jobId,
                jobName = openAPIJob?.title,
                turbineInspectionConfig = turbineInspectionConfig,
                turbineBlade = flightTaskBlade,
                customMessage = missionConfigManager.missionConfig.customMessage,
                isRouteReversed = missionConfigManager.missionConfig.startOptionRouteReversed,
            )
        )
    }

    /**
     * The missionId, stored start time and latest entry are each checked in turn, and a missing
     * one ends the update quietly.
     */
    private suspend fun updateMissionHistorySuspend(missionId: String?, stoppedAtWaypoint: Int? = null) {
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                if (missionId == null) return@launch
                val lastMissionHistorySaveTime = lastMissionHistorySaveTime() ?: return@launch
                val missionHistory = db.getLastHistoryByMissionId(missionId) ?: return@launch
                // Only the history entry saved by this recorder's last start gets closed
                if (missionHistory.startTime != lastMissionHistorySaveTime) return@launch
                db.updateHistory(
                    missionHistory.copy(
                        endTime = System.currentTimeMillis(),
                        stoppedAtWaypoint = stoppedAtWaypoint,
                        stoppedLocation = if(stoppedAtWaypoint != null) { djiManager.aircraftLocation3D?.asAutoflyLocation2D() } else null
                    )
                )
            }.join()
        }
    }

    /**
     * Prefers the task selected in tasksManager. Otherwise, while the flight path is in progress,
     * it uses the UI's selected flight path; in all other cases it returns null.
     */
    private fun getCurrentExecutingTask(): FlightTask? {
        return (if (tasksManager.selectedTask != null) tasksManager.selectedTask else null)
            ?: if (missionUIManager.uiState.flightPathState.inProgress) {
                missionUIManager.uiState.flightPathState.selectedFlightPath
            } else {
                null
            }
    }
}
