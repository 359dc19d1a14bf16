package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFocusManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class AutoflyBaseMissionsManager : BaseManager() {
    /**
     * Each job handle starts as null, so code using one must allow for the job never having been
     * started.
     */
    private var favoriteSIJob: Job? = null
    private var statusUpdateJob: Job? = null
    private var missionReverseJob: Job? = null
    private var favoriteSIMissionsListeningJob: Job? = null
    private var mediaFolderResetJob: Job? = null
    private var exposureCompensationJob: Job? = null
    private var isUserStoppedMission: Boolean = false
    /**
     * None of these lateinit properties are set in this class. Reading one before it is assigned
     * throws UninitializedPropertyAccessException, so each must be set before first use.
     */
    lateinit var context: Application
    lateinit var missionsRepository: AutoflyMissionsRepository
    private lateinit var networkConnectivityManager: NetworkConnectivityManager
    lateinit var toastUtils: ToastUtils
    private lateinit var missionPreviewManager: AutoflyMissionPreviewManager
    private lateinit var smartInspectionManager: SmartInspectionManager
    private lateinit var djiManager: AutoflyDJIManager
    private lateinit var flightTasksManager: AutoflyFlightTasksManager
    lateinit var missionUIManager: AutoflyMissionUIManager
    private lateinit var userRepository: AutoflyUserRepository
    private lateinit var teamsManager: TeamsManager
    private lateinit var lastFlightManager: LastFlightManager
    lateinit var configManager: AutoflyMissionConfigManager
    lateinit var statusManager: AutoflyMissionStatusManager
    private lateinit var remainingTimeManager: MissionRemainingTimeManager
    lateinit var eventsManager: AutoflyEventsManager
    private lateinit var turbineConfigManager: TurbineConfigManager
    private lateinit var missionHistoryRecorder: MissionHistoryRecorder
    private lateinit var flightPathManager: AutoflyFlightPathManager
    private lateinit var fetchTimeManager: FetchTimeManager
    private lateinit var elevationsManager: AutoflyElevationsManager
    private lateinit var taskGeofenceManager: AutoflyTaskGeofencingManager
    private lateinit var audioUtil: AudioUtil
    private lateinit var userConfigManager: UserConfigManager
    lateinit var dataStoreRepository: DataStoreRepository
    private lateinit var focusManager: AutoflyFocusManager
    /**
     * The star projection leaves the wrapped value's type open, so only the Lazy itself can be
     * relied on here.
     */
    private lateinit var lifecycleObserver: Lazy<*>
    private var loadFunctionLoadsMissionOnCallback: Boolean = false
    private var missionFolderName: String? = null
    /**
     * Defaults to false until assigned.
     */
    var isMetric = false
    /**
     * This is public and mutable, while its paired StateFlow below is private and read-only. Both
     * are lateinit, so neither can be collected or updated until it is assigned.
     */
    lateinit var _favoriteSIFlow: MutableStateFlow<List<MissionUIWrapper>>
    private lateinit var favoriteSIFlow: StateFlow<List<MissionUIWrapper>>

    private lateinit var baseWaypointManagerCallback: AutoflyBaseWaypointManager.WaypointManagerCallbackListener

    companion object {
        /**
         * The tag is taken from the base class literal, so every subclass logs under this same
         * name rather than its own.
         */
        internal val TAG = AutoflyBaseMissionsManager::class.java.simpleName
        private const val AFTER_MISSION_FOLDER_NAME = "Manual"
        private const val FAVORITE_SI_MISSIONS_MAX_COUNT = 5
    }

}
