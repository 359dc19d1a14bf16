/*
 * Adapts the shared mission manager base to one SDK generation by filling in its hooks. All but
 * two constructor arguments are forwarded to AutoflyBaseMissionsManager; the waypoint manager and
 * the SDK executor contract are kept here. The base's queries are answered with fixed defaults.
 * Two camera actions pass straight through to the executor contract: setting exposure compensation
 * and creating a media folder. Each returns the executor's boolean result unchanged after logging
 * it. The class adds no mutable state of its own, so its overrides can be called in any order.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel

import android.app.Application
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.rest.ExposureCompensationParam
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFocusManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseWaypointManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyElevationsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionPreviewManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionsRepository
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionRemainingTimeManager
import com.dorsalix.icarus.core_sdk_architecture.mission.SmartInspectionManager
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.WaypointManagerV5
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import timber.log.Timber

class MissionManager
    /**
     * Only waypointManagerV5 and executorContract become properties here; every other argument is
     * handed to the base constructor by name and is not kept by this class.
     */
    constructor(
        context: Application,
        missionsRepository: AutoflyMissionsRepository,
        networkConnectivityManager: NetworkConnectivityManager,
        private val waypointManagerV5: WaypointManagerV5,
        toastUtils: ToastUtils,
        missionPreviewManager: AutoflyMissionPreviewManager,
        smartInspectionManager: SmartInspectionManager,
        djiManager: AutoflyDJIManager,
        flightTasksManager: AutoflyFlightTasksManager,
        missionUIManager: AutoflyMissionUIManager,
        userRepository: AutoflyUserRepository,
        teamsManager: TeamsManager,
        lastFlightManager: LastFlightManager,
        configManager: AutoflyMissionConfigManager,
        statusManager: AutoflyMissionStatusManager,
        remainingTimeManager: MissionRemainingTimeManager,
        eventsManager: AutoflyEventsManager,
        turbineConfigManager: TurbineConfigManager,
        missionHistoryRecorder: MissionHistoryRecorder,
        flightPathManager: AutoflyFlightPathManager,
        fetchTimeManager: FetchTimeManager,
        elevationsManager: AutoflyElevationsManager,
        taskGeofenceManager: AutoflyTaskGeofencingManager,
        audioUtil: AudioUtil,
        userConfigManager: UserConfigManager,
        dataStoreRepository: DataStoreRepository,
        focusManager: AutoflyFocusManager,
        private val executorContract: SdkExecutorContract
    ) : AutoflyBaseMissionsManager(
            context = context,
            missionsRepository = missionsRepository,
            networkConnectivityManager = networkConnectivityManager,
            toastUtils = toastUtils,
            missionPreviewManager = missionPreviewManager,
            smartInspectionManager = smartInspectionManager,
            djiManager = djiManager,
            flightTasksManager = flightTasksManager,
            missionUIManager = missionUIManager,
            userRepository = userRepository,
            teamsManager = teamsManager,
            lastFlightManager = lastFlightManager,
            configManager = configManager,
            statusManager = statusManager,
            remainingTimeManager = remainingTimeManager,
            eventsManager = eventsManager,
            turbineConfigManager = turbineConfigManager,
            missionHistoryRecorder = missionHistoryRecorder,
            flightPathManager = flightPathManager,
            fetchTimeManager = fetchTimeManager,
            elevationsManager = elevationsManager,
            taskGeofenceManager = taskGeofenceManager,
            audioUtil = audioUtil,
            userConfigManager = userConfigManager,
            dataStoreRepository = dataStoreRepository,
            focusManager = focusManager
        ) {
        // Fixed at API3 and never reassigned, so getDefaultMissionAPI returns the same value on
        // every call.
        private val defaultMissionAPI: AutoflyMissionAPI = AutoflyMissionAPI.API3

        override fun getDefaultMissionAPI(): AutoflyMissionAPI {
            return defaultMissionAPI
        }

        // Following the wayline is the default, and it is also the first entry in
        // getAvailableHeadingModes, so the default is always one of the offered modes.
        override fun getDefaultHeadingMode(): BaseMissionHeadingMode {
            return BaseMissionHeadingMode.FOLLOW_WAYLINE
        }

        // The V5 waypoint manager is returned under the base type AutoflyBaseWaypointManager, so
        // callers of this method see only that base type.
        override fun getWaypointManager(): AutoflyBaseWaypointManager {
            return waypointManagerV5
        }

        override suspend fun applyExposureCompensation(param: ExposureCompensationParam): Boolean {
            // A missing ev leaves nothing to apply, so the method reports false before the
            // executor is called. For example, ev = null returns false and writes no log line.
            val ev = param.ev ?: return false
            // The payload position index is passed through unchanged alongside ev; whether the
            // change took effect is decided entirely by the executor's result.
            val applied = executorContract.setExposureCompensation(ev, param.payloadPositionIndex)
            // The log line records ev, the payload position index and the outcome together, so a
            // failed application can be matched to the exact values that were tried.
            Timber.tag("MissionManager").i("applyExposureCompensation: ev = $ev, ppi = ${param.payloadPositionIndex}, applied = $applied")
            // True only when the executor reported success; false means the exposure setting was
            // not applied.
            return applied
        }

        override suspend fun createMediaFolder(name: String): Boolean {
            // The name is handed over unchanged; no check on empty or duplicate names happens
            // here, so any such handling rests with the executor.
            val created = executorContract.createMediaFolder(name)
            // Logs the requested name with the outcome, so a failed creation can be matched to the
            // folder it was meant to make.
            Timber.tag("MissionManager").i("createMediaFolder: name = $name, created = $created")
            return created
        }

        // Takes no action when the API changes; the default API here is a constant, so nothing
        // held by this class depends on the change.
        override fun onApiChanged() {
        }

        override fun getAvailableHeadingModes(): List<BaseMissionHeadingMode> {
            // A fresh list is built on each call, with these four modes always in this fixed
            // order.
            return listOf(
                BaseMissionHeadingMode.FOLLOW_WAYLINE,
                BaseMissionHeadingMode.MANUAL,
                BaseMissionHeadingMode.WAYPOINT_CUSTOM,
                BaseMissionHeadingMode.FIXED
            )
        }
    }
