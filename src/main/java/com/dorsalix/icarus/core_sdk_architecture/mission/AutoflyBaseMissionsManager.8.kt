package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.needStopOnPause
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_sdk_architecture.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

internal abstract class AutoflyBaseMissionsManager(
    private val context: Application,
    private val droneMissionProvider: DroneMissionProvider,
    private val toastUtils: ToastUtils,
    private val missionUIManager: AutoflyMissionUIManager,
    private val configManager: AutoflyMissionConfigManager,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager() {

    // MISSIONS
    fun pauseMission() =
        defaultCoroutineScope.launch(defExpHandler) {
            pauseMissionSuspend()
        }

    private suspend fun pauseMissionSuspend(): Boolean {
        // Stays the generic error unless the pause command reports back
        var pauseResult: String? = context.getString(R.string.error_happened)
        safeLaunchOrElse(::setUiErrorMessage) {
            pauseResult = droneMissionProvider.pauseOriginalMission()
        }

        // Copied to a val because a var changed inside a lambda cannot be smart-cast.
        val pauseError = pauseResult
        if (!pauseError.isNullOrEmpty()) {
            reportCommandFailure(command = "pause", error = pauseError)
            toastUtils.showToast(pauseError)
        }

        // True only when the pause call itself returned null or empty. If that call never returns
        // a value, the generic error stays and this is false.
        return pauseError.isNullOrEmpty()
    }

    fun pauseOrResumeMission() = defaultCoroutineScope.launch(defExpHandler) {
        pauseOrResumeMissionSuspend()
    }

    private suspend fun pauseOrResumeMissionSuspend() {
        // Checked before isInProgress, so a status that needs stopping is stopped even while in
        // progress.
        if (missionStatus.status.needStopOnPause()) {
            stopMissionSuspend()
        } else if (missionStatus.isInProgress) {
            pauseMissionSuspend()
        } else {
            resumeMissionSuspend()
            missionUIManager.uiState = missionUIManager.uiState.copy(
                isLoading = false,
                isProcessingUserRequest = false
            )
        }
    }

    fun restartCurrentMissionFromIndex(index: Int) {
        Timber.tag(TAG).d("restartCurrentMissionFromIndex index = $index")
        //INFO for plan mission index == original mission index
        restartOriginalMissionFromIndex(index + missionConfig.startOptionWaypointIndex)
    }

    fun restartOriginalMissionFromIndex(index: Int) {
        Timber.tag(TAG).d("restartOriginalMissionFromIndex index = $index")

        // Without a started mission there is nothing to restart. The start option falls back to
        // the first waypoint and the user sees the generic error.
        if (!missionStatus.isStarted) {
            missionUIManager.uiState = missionUIManager.uiState.copy(isLoading = false, isProcessingUserRequest = false)
            configManager.updateConfig(
                missionConfig.copy(
                    startOptionWaypointIndex = 0,
                    startOption = MissionStartOption.FromFirstWaypoint
                )
            )
            toastUtils.showToast(R.string.error_happened)
            return
        }

        // Clears isProcessingUserRequest on any throw so the UI does not stay stuck in processing.
        mainCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            missionUIManager.uiState = missionUIManager.uiState.copy(isProcessingUserRequest = false)
        }) {
            val isAllowedInGeofence = checkGeofenceAndShowError()

            if (!isAllowedInGeofence) {
                missionUIManager.uiState = missionUIManager.uiState.copy(
                    isLoading = false,
                    isProcessingUserRequest = false,
                )
                return@launch
            }

            // Stays true until the restart ends; every early exit below resets it.
            missionUIManager.uiState = missionUIManager.uiState.copy(
                isLoading = false,
                isProcessingUserRequest = true
            )

            // Restart goes on only after a confirmed stop. On failure the start option is reset to
            // the first waypoint.
            val isStopped = stopMissionSuspend()
            if (!isStopped) {
                missionUIManager.uiState = missionUIManager.uiState.copy(
                    isLoading = false,
                    isProcessingUserRequest = false
                )
                configManager.updateConfig(
                    missionConfig.copy(
                        startOptionWaypointIndex = 0,
                        startOption = MissionStartOption.FromFirstWaypoint
                    )
                )
                toastUtils.showToast(R.string.error_happened)
                return@launch
            }

            val mission = missionStatus.selectedMission
            // missionId is null when no mission is selected.
            eventsManager.provideEvent(
                AutoflyEvent.MissionRestartedFromWaypoint(
                    missionId = mission?.id,
                    waypoint = index
                )
            )

            delay(500)
            startOriginalMissionFromIndex(index)
        }
    }

    companion object {
        private val TAG = AutoflyBaseMissionsManager::class.java.simpleName
    }
}
