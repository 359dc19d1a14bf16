/*
 * Collects live flows and current values from the telemetry, gimbal, mission, flight-path,
 * history, geofence, laser, location, FOV, zoom and UI managers into one place for the map view,
 * and adds a few map actions. Most members only forward to an injected manager, so the map reads
 * the same data those managers hold. The laser, FOV and zoom sources are optional, and each
 * missing one is replaced by a fixed MutableStateFlow so the map can always subscribe. The actions
 * change the mission start waypoint, restart the mission from an index, or set the home point on a
 * coroutine and report the result with a toast and a sound.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.local.mission.FlightPathState
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionPreviewManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionsRepository
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 *  Subscription point for the map view's flows
 */
class AutoflyMapDataProvider(
    private val djiManager: AutoflyDJIManager,
    private val telemetryContract: SdkDeviceTelemetryContract,
    gimbalContract: SdkDeviceGimbalContract,
    private val executorContract: SdkExecutorContract,
    laserManager: LaserManager?,
    gcsLocationProvider: AutoflyUserLocationProvider,
    geofencingManager: AutoflyTaskGeofencingManager,
    private val missionsRepository: AutoflyMissionsRepository,
    missionPreviewManager: AutoflyMissionPreviewManager,
    private val missionsManager: AutoflyBaseMissionsManager,
    private val flightTasksManager: AutoflyFlightTasksManager,
    private val configManager: AutoflyMissionConfigManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
    private val flightPathManager: AutoflyFlightPathManager,
    private val missionHistoryRecorder: MissionHistoryRecorder,
    private val uiManager: AutoflyUIManager,
    fovUseCase: AutoflyFOVUseCase?,
    zoomManager: AutoflyZoomManager?,
    private val toastUtils: ToastUtils,
    private val audioUtil: AudioUtil,
    private val intelligentFlightManager: AutoflyIntelligentFlightManager,
) : BaseManager() {
    /**
     * Because this is a getter, missionStatusManager.missionStatusFlow is read again on every
     * access, while the flow properties below keep the reference they got when the provider was
     * built.
     */
    val currentMissionStatusFlow: Flow<MissionStatus> get() = missionStatusManager.missionStatusFlow
    val currentTargetWaypointIndexFlow: Flow<Int?> = missionsRepository.currentTargetWaypointIndexFlow
    val currentTargetFlightPathIndexFlow = flightPathManager.targetIndexFlow
    val currentMissionPreviewFlow = missionPreviewManager.previewMissionFlow
    val newMissionSelectedFlow: Flow<Mission?> = missionStatusManager.originSelectedMissionFlow
    val aircraftHeadingFlow: Flow<Double?> = telemetryContract.heading360Flow
    val currentFlightTaskFlow: Flow<FlightTask?> = flightTasksManager.selectedTaskFlow
    val flightPathStateFlow: Flow<FlightPathState> = flightPathManager.stateFlow
    val flightPathHistoriesFlow: Flow<List<FlightPathHistoryWithRoute>?> = flightPathManager.flightPathRoutesFlow
    val missionHistoryFlow: Flow<MissionHistory?> = missionHistoryRecorder.currentMissionLastHistoryFlow
    val aircraftLimitData = telemetryContract.limitDataFlow
    val isFlyingFlow: Flow<Boolean> = telemetryContract.isFlyingFlow
    val isActiveGeofence = geofencingManager.isGeofenceControlActiveFlow
    val gimbalAttitudeFlow = gimbalContract.attitudeFlow
    val cameraFovFlow = fovUseCase?.cameraFOVFlow ?: MutableStateFlow(null)
    val cameraZoomRatioFlow = zoomManager?.currentZoomFLow ?: MutableStateFlow(null)
    val aircraftLocationFlow = telemetryContract.location3DFlow
    val aircraftGimbalHeadingFlow = gimbalContract.heading360Flow
    val homePointLocationFlow = telemetryContract.homeLocationFlow
    /**
     * Without a laser manager, subscribers get one default AutoflyLaserInfo that never changes.
     */
    val laserInfoFlow = laserManager?.laserInfoFlow ?: MutableStateFlow(AutoflyLaserInfo())
    /**
     * Emits only the targetLocation of each laser update, and it emits null when there is no laser
     * manager.
     */
    val laserPointLocationFlow =
        laserManager?.laserInfoFlow?.map { it.targetLocation } ?: MutableStateFlow(null)
    val gcsLocationFlow = gcsLocationProvider.currentLocationFlow
    val intelligentFlightStateFlow: Flow<AutoflyIntelligentFlightState> = intelligentFlightManager.stateFlow


    /**
     * Reads uiStateFlow, which is itself a getter on uiManager, so this always gives the UI
     * manager's latest value.
     */
    val uiState get() = uiStateFlow.value

    /**
     * Takes a string resource id and passes it to ToastUtils, so views can show messages without
     * holding ToastUtils.
     */
    fun showToast(messageRes: Int) {
        toastUtils.showToast(messageRes)
    }


    /**
     *  GETTERS
     */
    val currentMissionStatus get() = missionStatusManager.missionStatus
    /**
     * Reads the current value of the preview flow stored at construction, so it matches what
     * subscribers of currentMissionPreviewFlow last received.
     */
    val currentMissionPreview get() = currentMissionPreviewFlow.value
    val currentAircraftLocation get() = telemetryContract.location3D
    val currentAircraftHeading360 get() = telemetryContract.heading360
    val currentHomePointLocation get() = telemetryContract.homeLocation
    val currentTargetWaypointIndex get() = missionsRepository.currentTargetWaypointIndex
    val currentFlightTask get() = flightTasksManager.selectedTask
    val flightPathState get() = flightPathManager.state
    val missionHistory get() = missionHistoryRecorder.currentMissionHistory
    val missionStartedOption get() = configManager.missionConfig.startOption
    /**
     * Comes from djiManager and not from telemetryContract, unlike the other aircraft values here.
     */
    val homeDistance get() = djiManager.distanceHome

    val isFlying get() = telemetryContract.isFlying
    val uiStateFlow get() = uiManager.uiStateFlow
    /**
     * Like missionStartedOption, this reads the config each time, so it reflects any updateConfig
     * call made since the last read.
     */
    val missionStartedFromIndex get() = configManager.missionConfig.startOptionWaypointIndex
    val gcsLocation get() = gcsLocationFlow.value
    val intelligentFlightState get() = intelligentFlightManager.state


    /**
     * SETTERS
     */
    fun setStartMissionWaypoint(index: Int) {
        // copy keeps every other config field, so only the start waypoint changes in the config
        // passed to updateConfig.
        val newConfig = configManager.missionConfig.copy(startWaypointIndex = index)
        configManager.updateConfig(newConfig, true)
    }

    fun restartFromIndex(index: Int) {
        // Forwards the index unchanged, so checking its range is left to missionsManager.
        missionsManager.restartCurrentMissionFromIndex(index)
    }

    fun setHomePoint(location: AutoflyLocationCoordinate2D) {
        // Runs on BaseManager's defaultCoroutineScope, so the caller returns at once. If
        // setHomeLocation throws, defExpHandler gets the exception and neither toast is shown.
        defaultCoroutineScope.launch(defExpHandler) {
            // A true result shows the success toast and plays the home-point sound. A false result
            // shows only the failure toast.
            if (executorContract.setHomeLocation(location)) {
                toastUtils.showToast(R.string.home_location_updated)
                audioUtil.playAudio(R.raw.home_point_updated)
            } else toastUtils.showToast(R.string.home_location_update_failed)
        }
    }
}
