package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.copyTask
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.isDroneOnMissionRoute
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class AutoflyBaseMissionsManager(
    protected val context: Application,
    protected val missionsRepository: AutoflyMissionsRepository,
    protected val toastUtils: ToastUtils,
    private val missionPreviewManager: AutoflyMissionPreviewManager,
    private val djiManager: AutoflyDJIManager,
    private val flightTasksManager: AutoflyFlightTasksManager,
    protected val missionUIManager: AutoflyMissionUIManager,
    private val lastFlightManager: LastFlightManager,
    protected val configManager: AutoflyMissionConfigManager,
    protected val statusManager: AutoflyMissionStatusManager,
    protected val eventsManager: AutoflyEventsManager,
    private val missionHistoryRecorder: MissionHistoryRecorder,
) : BaseManager() {

    companion object {
        private val TAG = AutoflyBaseMissionsManager::class.java.simpleName
    }

    private var mediaFolderResetJob: Job? = null

    fun onMissionViewOpen() {
        // A copy is passed rather than the current config object itself.
        configManager.updateConfig(config = missionConfig.copy())
        loadMissions()
    }

    private fun handleMissionPauseEvent() {
        if (!uiState.missionViewOpened) {
            toastUtils.showToast(context.getString(R.string.mission_paused))
        }
        eventsManager.provideEvent(
            AutoflyEvent.MissionPaused(missionStatus.selectedMission)
        )
        saveMissionHistory(isPaused = true)
    }

    private fun handleMissionFinishedEvent(isStopped: Boolean, error: Throwable? = null) {
        Timber.tag(TAG).i("onMissionFinished: isStopped $isStopped; error = ${error?.message}")

        lastFlightManager.updateMissionLastFlightTime(originSelectedMission?.id)
        // During a restart the toast, history, resets and events are skipped. The last flight time
        // and the preview update below still run.
        if (!uiState.isRestartingMission) {

            if (!uiState.missionViewOpened) {
                toastUtils.showToast(
                    context.getString(
                        if (isStopped) R.string.mission_stoped else R.string.mission_finished
                    )
                )
            }
            // This must run before the waypoint index and start options are reset below, because
            // saveMissionHistory reads both to compute the stopped index.
            saveMissionHistory(isStopped = isStopped)
            missionsRepository.setCurrentTargetWaypointIndex(null)

            configManager.updateConfig(
                config = missionConfig.copy(
                    startOptionWaypointIndex = 0,
                    startOption = MissionStartOption.FromFirstWaypoint,
                    lastLocation = null
                )
            )

            // Restore the selected mission's route from a copy of the original, reversed if the config says so
            if (originSelectedMission?.isSI != true) {
                val isRouteReversed = missionConfig.isMissionRouteReversed
                originSelectedMission?.let { mission ->
                    mission.copyMission().also { newMission ->
                        if (isRouteReversed) {
                            newMission.route = newMission.route?.reversed()
                        }
                        statusManager.updateSelectedMissionRoute(newMission)
                    }
                }
            }

            updateUIScreen(missionUIManager.defaultSelectMissionsScreen)
            // Cancel any pending job first, so at most one folder job waits on the recording flow.
            cancelMediaFolderReset()
            mediaFolderResetJob = defaultCoroutineScope.launch(defExpHandler) {
                // After the delay, this suspends until the first recording starts. The "Manual"
                // folder is created only if no mission has started by then.
                delay(1000)
                // wait that the drone starts recording
                djiManager.isRecordingFlow().first { it }

                if (!statusManager.missionStatus.isStarted) {
                    createMediaFolder("Manual")
                }
            }

            (defaultCoroutineScope).launch {
                eventsManager.provideEvent(
                    AutoflyEvent.MissionFinished(
                        missionStatus.selectedMission?.copyMission(),
                        isStopped
                    )
                )
                // The task event is sent only for a selected, non-manual task, 200 ms after the
                // mission event.
                if (flightTasksManager.selectedTask == null) return@launch
                if (flightTasksManager.selectedTask?.isManual == true) return@launch
                delay(200)
                eventsManager.provideEvent(
                    AutoflyEvent.FlightTaskFinished(
                        flightTasksManager.selectedTask?.copyTask(),
                        isStopped
                    )
                )
            }
        }
        // SI missions keep their preview untouched.
        if (missionStatus.selectedMission?.isSI == true) return
        missionPreviewManager.updatePreviewMission(
            mission = originSelectedMission,
            clearRoute = true
        )
    }

    private fun cancelMediaFolderReset() {
        mediaFolderResetJob.cancelCoroutine()
        mediaFolderResetJob = null
    }

    /**
     * runCatching swallows any failure, so the pause and finish handling continues even if history
     * saving throws.
     */
    private fun saveMissionHistory(isPaused: Boolean = false, isStopped: Boolean = false) =
        runCatching {
            // A pause always counts as on route, and the route check is then skipped by
            // short-circuit.
            val isDroneOnMissionRoute = isPaused || isDroneOnMissionRoute(
                droneLocation = djiManager.aircraftLocation3D?.asAutoflyLocation2D(),
                mission = statusManager.missionStatus.selectedMission
            )
            if (isDroneOnMissionRoute) {
                // Worked example: FromLastLocation gives -1, startOptionWaypointIndex 3, and a
                // repository target index of 2 record 2 + 3 - 1 = 4. Only a stop records an index;
                // pause and finish record null, as does a null repository index.
                val indexDiff = if (missionConfig.startOption is MissionStartOption.FromLastLocation) -1 else 0
                val startIndexDiff = missionConfig.startOptionWaypointIndex
                val currentTargetIndex = if (isStopped){
                    missionsRepository.currentTargetWaypointIndex?.plus(startIndexDiff + indexDiff)
                }else{
                    null
                }

                missionHistoryRecorder.saveMissionHistoryOnEnd(
                    missionId = originSelectedMission?.id,
                    currentTargetWaypointIndex = currentTargetIndex,
                )
            }

        }

    fun onStartMissionConfirmed() =
        defaultCoroutineScope.launch(defExpHandler) { onStartMissionConfirmedSuspend() }

}
