package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AglTransformFailure
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_sdk_architecture.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

abstract class AutoflyBaseMissionsManager(
    internal val context: Application,
    internal val missionsRepository: AutoflyMissionsRepository,
    internal val toastUtils: ToastUtils,
    internal val missionUIManager: AutoflyMissionUIManager,
    internal val configManager: AutoflyMissionConfigManager,
    internal val eventsManager: AutoflyEventsManager,
    private val elevationsManager: AutoflyElevationsManager,
): BaseManager() {

    companion object {
        internal val TAG: String = AutoflyBaseMissionsManager::class.java.simpleName
    }

    /** True if the user pressed stop. */
    private var isUserStoppedMission = false
    private var missionFolderName: String = ""

    // --- Mission control ---

    private suspend fun loadAndStartMission(mission: Mission): Boolean {
        if (!checkGeofenceAndShowError()) return false
        val missionToStart = if (mission.isAGL) {
            val transformedMission = elevationsManager.getAglTransformedMission(copyMission(mission)).getOrElse { throwable ->
                reportAglTransformationFailure(mission.id, throwable)
                // This return exits loadAndStartMission itself, not just the lambda, so nothing
                // below runs once the failure has been reported.
                return false
            }
            updateMissionRoute(transformedMission)
            transformedMission
        } else {
            mission
        }
        // The flag is set before loading. The load-error path clears it, and so does the direct
        // start. The early return for loadFunctionLoadsMissionOnCallback and the not-ready return
        // both leave it set.
        missionsRepository.setStartOnReadyToExecute(true)
        cancelMediaFolderReset()
        Timber.tag(TAG).i("loadAndStartMission: ${missionToStart.missionName}")

        // The name is computed once and stored so the saved config and the SDK load use the same
        // folder.
        missionFolderName = missionFolderName()
        val newMissionConfig = missionConfig.copy(missionFolderName = missionFolderName)
        configManager.updateConfig(newMissionConfig)

        val loadResult = waypointManager.loadMissionToSDK(missionToStart, missionFolderName)
        Timber.tag(TAG).i("loadAndStartMission loadMissionToSDK result = $loadResult; mission state = ${missionStatus.status.name}")
        // A null or empty result means the load succeeded. Any other text is the error message
        // shown to the user.
        if (!loadResult.isNullOrEmpty()) {
            Timber.tag(TAG).i("loadAndStartMission error = $loadResult, return false")
            toastUtils.showToast(loadResult)
            missionsRepository.setStartOnReadyToExecute(false)
            return false
        } else {
            Timber.tag(TAG).i("loadAndStartMission startOnReadyToExecute = true")
        }
        // Returns false without any error, and start-on-ready stays set.
        if (!loadFunctionLoadsMissionOnCallback) {
            return false
        }
        Timber.tag(TAG).i("loadAndStartMission loadFunctionLoadsMissionOnCallback = true, wait for a second and start")
        // Waits a fixed 1000 ms for the SDK to report a state before checking canStart once.
        delay(1000L)
        Timber.tag(TAG).i("loadAndStartMission after 1 sec status = ${missionStatus.status.name}")
        if (missionStatus.canStart) {
            missionsRepository.setStartOnReadyToExecute(false)
            Timber.tag(TAG).i("loadAndStartMission after 1 sec starting mission")
            return startMissionSuspend()
        } else {
            return false
        }
    }

    private fun reportAglTransformationFailure(missionId: String, failure: Throwable) {
        // Throwables that are not AglTransformFailure give a null reason and fall through to the
        // generic message.
        val aglFailure = failure as? AglTransformFailure
        Timber.tag(TAG).e(failure, "AGL transformation failed for mission $missionId")
        eventsManager.provideEvent(AutoflyEvent.MissionAglTransformationFailed(
            missionId = missionId,
            failureReason = aglFailure?.reason,
        ))
        val errorMessage = when (aglFailure) {
            is AglTransformFailure.ElevationUnavailable ->
                if (aglFailure.isNetworkIssue) R.string.error_agl_no_connection else R.string.error_agl_elevation_unavailable
            is AglTransformFailure.NoRoute -> R.string.error_agl_mission_has_no_route
            else -> R.string.error_agl_mission_transformation
        }
        toastUtils.showToast(errorMessage)
    }

    /** Reports a failed user command via events. */
    internal fun reportCommandFailure(command: String, error: String) {
        eventsManager.provideEvent(AutoflyEvent.MissionCommandFailed(
            command = command,
            error = error
        ))
    }

    suspend fun startMissionSuspend(): Boolean {
        Timber.tag(TAG).i("startMission")
        if (!checkGeofenceAndShowError()) return false
        missionsRepository.setStartOnReadyToExecute(false)
        isUserStoppedMission = false
        cancelMediaFolderReset()

        // Stays at the generic error unless the start command reports its own result
        var errorMsg: String? = context.getString(R.string.error_happened)
        // Under supervisorScope, a failing child launched by the command does not cancel this
        // scope, so the error handling below still runs.
        supervisorScope {
            errorMsg = startMissionSafeLaunchOrElse(errorMsg)
        }
        val error = errorMsg
        if (!error.isNullOrEmpty()) {
            reportCommandFailure("start", error)
            toastUtils.showToast(error)
            return false
        }

        missionUIManager.handleMissionSuccessStartedMission()
        // The success toast is skipped while the mission view is open.
        if (!uiState.missionViewOpened) {
            toastUtils.showToast("Mission started!")
        }
        return true
    }

    fun stopMission(): Job = defaultCoroutineScope.launch(defExpHandler) { stopMissionSuspend() }

    suspend fun stopMissionSuspend(): Boolean {
        Timber.tag(TAG).i("stopMission")
        missionsRepository.setStartOnReadyToExecute(false)
        // The stop is recorded as user-initiated even if the stop command then fails.
        isUserStoppedMission = true

        var errorMsg: String? = context.getString(R.string.error_happened)
        supervisorScope {
            errorMsg = stopMissionSafeLaunchOrElse(errorMsg)
        }
        val error = errorMsg

        // Mission info is disabled whether or not the stop succeeded.
        missionUIManager.disableMissionInfo()

        if (!error.isNullOrEmpty()) {
            reportCommandFailure("stop", error)
            toastUtils.showToast(error)
        }
        // Success means no error message was left, either null or empty.
        return error.isNullOrEmpty()
    }

    fun resumeMission(): Job = defaultCoroutineScope.launch(defExpHandler) { resumeMissionSuspend() }

    private suspend fun resumeMissionSuspend(): Boolean {
        if (!checkGeofenceAndShowError()) return false

        var errorMsg: String? = context.getString(R.string.error_happened)
        supervisorScope {
            errorMsg = resumeMissionSafeLaunchOrElse(errorMsg)
        }
        val error = errorMsg
        if (!error.isNullOrEmpty()) {
            reportCommandFailure("resume", error)
            toastUtils.showToast(error)
        }
        return error.isNullOrEmpty()
    }

}
