package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.extensions.copyWithNewRoute
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.copyRoute
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.R
import timber.log.Timber

abstract class AutoflyBaseMissionsManager : BaseManager() {

    companion object {
        internal val TAG = AutoflyBaseMissionsManager::class.java.simpleName
    }

    private lateinit var missionPreviewManager: AutoflyMissionPreviewManager
    private lateinit var smartInspectionManager: SmartInspectionManager
    private lateinit var flightTasksManager: AutoflyFlightTasksManager

    internal lateinit var configManager: AutoflyMissionConfigManager
    internal lateinit var missionUIManager: AutoflyMissionUIManager
    internal lateinit var statusManager: AutoflyMissionStatusManager

    internal lateinit var toastUtils: ToastUtils

    /**
     * Returns whether the mission started. A second confirmation while one is starting is rejected
     * without touching isMissionStarting, so the running start keeps its flag.
     */
    suspend fun onStartMissionConfirmedSuspend(): Boolean {
        if (uiState.isMissionStarting) {
            toastUtils.showToast(R.string.mission_is_starting)
            return false
        }
        missionUIManager.handleMissionConfirmedEvent()
        var missionStarted = false
        if (!uiState.missionViewOpened) {
            toastUtils.showToast(R.string.starting_mission)
        }
        // Smart inspection missions take a selected template's projected route first, and
        // otherwise the modified route of the original mission. Either missing aborts the start.
        if (missionStatus.selectedMission?.isSI() == true) {
            val originalMission = originSelectedMission?.let { copyMission(it) }

            val selectedTemplate = statusManager.selectedTemplate
            val resultRoute = if (selectedTemplate != null) {
                smartInspectionManager.projectTemplate(selectedTemplate)
            } else {
                originalMission?.let { smartInspectionManager.getModifiedRoute(it.missionRoute) }
            }

            if (originalMission == null || resultRoute == null) {
                missionUIManager.uiState = missionUIManager.uiState.copy(isMissionStarting = false)
                toastUtils.showToast(R.string.error_happened)
                return false
            }
            val newMission = copyWithNewRoute(
                mission = originalMission,
                newRoute = resultRoute,
                newStartIndex = missionConfig.startOptionWaypointIndex
            )
            updateMissionRoute(newMission)
            missionStarted = loadAndStartMission(newMission)
        } else {
            // Fast path: a mission already loaded into the SDK and starting at waypoint 0 starts
            // as is. Any other start index, or an unloaded mission, rebuilds and reloads the
            // route.
            missionStarted = if (missionStatus.isLoadedToSdk && missionConfig.startOptionWaypointIndex == 0) {
                startMissionSuspend()
            } else {
                val originalMission = originSelectedMission?.let { copyMission(it) }
                val resultRoute = when {
                    // Reversal only applies when the route is rebuilt here, never on the fast
                    // path.
                    missionConfig.startOptionRouteReversed -> originalMission?.missionRoute?.let { copyRoute(it)?.reversed() }
                    else -> originalMission?.missionRoute?.let { copyRoute(it) }
                }
                // Only a missing mission aborts; a missing route is passed on as an empty list.
                if (originalMission == null) {
                    missionUIManager.uiState = missionUIManager.uiState.copy(isMissionStarting = false)
                    toastUtils.showToast(R.string.error_happened)
                    return false
                }
                val newMission = copyWithNewRoute(
                    mission = originalMission,
                    newRoute = resultRoute ?: emptyList(),
                    newStartIndex = missionConfig.startOptionWaypointIndex,
                    missionLocation = missionConfig.startOptionMissionLocation
                )
                updateMissionRoute(newMission)
                loadAndStartMission(newMission)
            }
        }
        Timber.tag(TAG).i("onStartMissionConfirmed started = $missionStarted")
        // Cleared whatever the result, since every path that reaches here has finished its start
        // attempt.
        missionUIManager.uiState = missionUIManager.uiState.copy(isMissionStarting = false)
        // The assigned task is marked in progress only after a successful start.
        if (missionStarted) {
            startTaskAssignedToMission()
        }
        return missionStarted
    }

    private fun startTaskAssignedToMission() {
        val selectedTaskCopy = flightTasksManager.selectedTask
            ?: return
        // Tasks tied to a different mission keep their status.
        val isTaskMissionEqualsToCurrentMission = selectedTaskCopy.mission?.id == missionStatus.selectedMission?.id
        if (isTaskMissionEqualsToCurrentMission) {
            flightTasksManager.changeTaskStatus(
                taskId = selectedTaskCopy.id,
                status = UserTaskStatus.IN_PROGRESS,
                restart = false
            )
        }
    }

    /**
     * Any exception inside the block ends as false, and the loading flags are still reset.
     */
    private suspend fun startOriginalMissionFromIndex(index: Int): Boolean {
        val result = runCatching {
            val isRouteReversed = missionConfig.isMissionRouteReversed
            val originalMission = originSelectedMission?.let { copyMission(it) }
            // The stored route is reversed on the copy before the mission route is derived from it
            if (isRouteReversed) {
                originalMission?.let { it.route = it.route?.reversed() }
            }
            if (originalMission == null) {
                missionUIManager.uiState = missionUIManager.uiState.copy(
                    isMissionStarting = false,
                    isLoadingMission = false,
                    isMissionUploading = false
                )
                updateUIScreen(missionUIManager.defaultSelectMissionsScreen)
                toastUtils.showToast(R.string.error_happened)
                return@runCatching false
            }
            val resultRoute = originalMission.missionRoute?.let { copyRoute(it) }
            val newMission = copyWithNewRoute(
                mission = originalMission,
                newRoute = resultRoute ?: emptyList(),
                newStartIndex = index
            )
            updateMissionRoute(newMission)
            // The config is updated before loading so the start option records a start from
            // waypoint index, with the current reversal flag.
            configManager.updateConfig(
                missionConfig.copy(
                    startOptionWaypointIndex = index,
                    startOption = MissionStartOption.FromLastWaypoint(
                        startPointIndex = index,
                        isRouteReversed = missionConfig.isMissionRouteReversed
                    )
                )
            )
            val missionStarted = loadAndStartMission(newMission)
            missionUIManager.uiState = missionUIManager.uiState.copy(
                isMissionStarting = false,
                isLoadingMission = false,
                isMissionUploading = false
            )
            if (missionStarted) {
                missionPreviewManager.updatePreviewMission(statusManager.missionStatus.selectedMission, true)
            } else {
                updateUIScreen(missionUIManager.defaultSelectMissionsScreen)
            }
            missionStarted
        }.getOrNull()
        // Repeated outside runCatching so the flags are cleared even when the block threw.
        missionUIManager.uiState = missionUIManager.uiState.copy(
            isMissionStarting = false,
            isLoadingMission = false,
            isMissionUploading = false
        )
        return result ?: false
    }
}
