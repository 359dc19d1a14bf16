/*
 * Holds the current autofly mission config in a state flow and normalizes each config passed to
 * updateConfig against the selected mission and the config's own allowed options before publishing
 * it. initConfig seeds the config from the user's stored missions config on the IO scope by
 * sending it through updateConfig. User-made updates are then written back to the stored config
 * under a mutex, but only when they differ from it. A change of API is announced on a shared event
 * flow before the new config is published.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionWaypointsStopMode
import com.dorsalix.icarus.core_models.local.mission.BaseMissionFinishAction
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.local.mission.MissionsConfig
import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO
import com.dorsalix.icarus.core_models.rest.isPassMode
import com.dorsalix.icarus.core_models.rest.isStopMode
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AutoflyMissionConfigManager(
    private val statusManager: AutoflyMissionStatusManager,
    private val userConfigManager: UserConfigManager
) : BaseManager() {
    private var _missionConfigFlow = MutableStateFlow(LocalMissionConfig())
    val missionConfigFlow = _missionConfigFlow.asStateFlow()

    val missionConfig: LocalMissionConfig
        get() = _missionConfigFlow.value

    fun updateConfig(config: LocalMissionConfig, isUserChange: Boolean = false): LocalMissionConfig {
        // With no selected mission the fallback of 1 gives a maximum of 0. A five-point route has
        // lastIndex 4, so the maximum start is 3 and the last point can never be the start.
        // Single-point and empty routes go negative here and are clamped to 0.
        val lastMissionPoint = statusManager.originSelectedMission?.missionRoute?.lastIndex ?: 1
        val maxMissionPoint = if (lastMissionPoint - 1 < 0) 0 else lastMissionPoint - 1
        val startWaypoint = when {
            // With a maximum of 3, a requested index of 7 becomes 3 and an index of -2 becomes 0.
            config.startWaypointIndex >= 0 && config.startWaypointIndex > maxMissionPoint -> maxMissionPoint
            config.startWaypointIndex < 0 -> 0
            else -> config.startWaypointIndex
        }

        // first() throws on an empty list, so availableLostActions must be non-empty whenever
        // lostAction is not in it.
        val safeLostAction =
            if (config.availableLostActions.contains(config.lostAction)) config.lostAction else config.availableLostActions.first()

        // Clamp the transitional speed to 0.1..15
        val adjustedSpeed = when {
            config.transitionalSpeed < 0.1f -> 0.1f
            config.transitionalSpeed > 15.0f -> 15.0f
            else -> config.transitionalSpeed
        }

        val safeMode =
            if (config.availableHeadingMode.contains(config.headingMode)) config.headingMode else config.availableHeadingMode.first()

        // The elvis applies only to the else branch: if availableAPIs is empty, the requested
        // currentAPI is kept unchecked.
        val safeAPI =
            if (config.availableAPIs.contains(config.currentAPI)) config.currentAPI else config.availableAPIs.firstOrNull()
                ?: config.currentAPI

        // Any mode that is not a stop mode is replaced by the stop-with-discontinuity default. The
        // pass mode below is handled the same way.
        val safeStopTurnMode =
            if (!config.stopTurnMode.isStopMode) WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE else config.stopTurnMode

        val safeNoStopTurnMode =
            if (!config.noStopTurnMode.isPassMode) WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE else config.noStopTurnMode

        // This compares against the config still published, so subscribers receive the event
        // before the new API is visible in missionConfigFlow.
        if (missionConfig.currentAPI != safeAPI) {
            _configChangeEvent.tryEmit(ConfigEvent.ApiChangeEvent)
        }

        // The lambda ignores the previous value, so the sanitized copy replaces the whole config.
        _missionConfigFlow.update {
            config.copy(
                lostAction = safeLostAction,
                startWaypointIndex = startWaypoint,
                transitionalSpeed = adjustedSpeed,
                currentAPI = safeAPI,
                headingMode = safeMode,
                stopTurnMode = safeStopTurnMode,
                noStopTurnMode = safeNoStopTurnMode
            )
        }

        // Save user-made config changes to userConfig
        if (isUserChange) {
            // The save runs asynchronously and reads missionConfig when it executes, so it stores
            // whatever config is current by then.
            updateDefaultConfig()
        }

        // This reads the flow again after the update, so a concurrent update may be reflected in
        // the returned copy.
        return missionConfig.copy()
    }

    /**
     * One extra buffer slot lets tryEmit succeed without suspending while a subscriber is still
     * busy with the previous event.
     */
    private val _configChangeEvent: MutableSharedFlow<ConfigEvent> =
        MutableSharedFlow(extraBufferCapacity = 1)
    val configChangeEvent = _configChangeEvent.asSharedFlow()


    fun initConfig() {
        // Runs on the IO scope. isUserChange stays false here, so loading stored values never
        // writes them back.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            //TODO Handle
        }) {
            // Any stored field that is null falls back to the default written beside it. The
            // result is then clamped by updateConfig like any other input.
            val userConfig = userConfigManager.missionsConfig

            updateConfig(missionConfig.copy(
                finishAction = userConfig.finishAction ?: BaseMissionFinishAction.NO_ACTION,
                lostAction = userConfig.lostAction ?: ExecuteRCLostAction.GO_BACK,
                exitOnRCLost = userConfig.exitOnRCLost ?: ExitOnRCLost.EXECUTE_LOST_ACTION,
                transitionalSpeed = userConfig.transitionalSpeed ?: 1f,
                headingMode = userConfig.headingMode ?: BaseMissionHeadingMode.WAYPOINT_CUSTOM,
                waypointsStopMode = userConfig.waypointsStopMode
                    ?: AutoflyMissionWaypointsStopMode.STOP_IF_ACTIONS_PRESENT,
                stopTurnMode = userConfig.turnModeOnStop
                    ?: WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE,
                noStopTurnMode = userConfig.turnModeOnPass
                    ?: WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE,
                isAutoCloseMissionViewOnStart = userConfig.autoCloseMissionViewOnStart ?: true
            ))
        }
    }

    /**
     * Whether the system identification test is on for this user (a feature of the cloud config):
     * missions then wait for a completed IMU refresh instead of the SYS refresh.
     */
    fun useSystemIDTest(): Boolean = userConfigManager.isFeatureEnabled("system_id_test")

    /**
     * Serializes saves so that each read-compare-write sequence against the stored config finishes
     * before the next one starts.
     */
    private val saveMutex = Mutex()

    private fun updateDefaultConfig() = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
        //TODO Handle
    }) {
        saveMutex.withLock {
            val config = missionConfig
            val newUserConfig = MissionsConfig(
                finishAction = config.finishAction,
                lostAction = config.lostAction,
                exitOnRCLost = config.exitOnRCLost,
                transitionalSpeed = config.transitionalSpeed,
                headingMode = config.headingMode,
                waypointsStopMode = config.waypointsStopMode,
                turnModeOnStop = config.stopTurnMode,
                turnModeOnPass = config.noStopTurnMode,
                autoCloseMissionViewOnStart = config.isAutoCloseMissionViewOnStart
            )

            val oldUserConfig = userConfigManager.missionsConfig
            // When the rebuilt config equals the stored one, no write is made, so repeated
            // identical user changes cost no update.
            if (oldUserConfig != newUserConfig) {
                userConfigManager.updateMissionsConfig(newUserConfig)
            }
        }
    }
}
