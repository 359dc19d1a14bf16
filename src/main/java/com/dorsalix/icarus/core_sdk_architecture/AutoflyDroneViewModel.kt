package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.app_events.EventDebouncer
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.FocalZoomState
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState
import com.dorsalix.icarus.core_models.local.screen.TopRightPanelState
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ThermalPaletteReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.VideoReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ZoomReducer
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlin.Lazy
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent

/**
 * ViewModel for the Autofly drone screen.
 *
 * Holds the screen state and one-time events, the panel state flows, and the
 * managers, reducers and coroutine jobs used while operating the drone.
 *
 * @see AutoflyScreenState for the screen state representation
 * @see AutoflyScreenEvent for one-time event types
 */
open class AutoflyDroneViewModel :
    BaseViewModel(),
    KoinComponent {

    /**
     * All constants here are private, so they apply only inside this class. Auto-start mode uses a
     * home location delay of 3000 instead of 10000, under a third of the normal wait. The 5000 ms
     * media mode watchdog period spans ten 500 ms retry intervals.
     */
    companion object {
        /**
         * Logging tag used throughout the view model
         */
        val TAG: String = "AutoflyDroneViewModel"

        // Time-based constants for various operations

        private const val APP_INITIATED_WINDOW_MS = 10000L

        /**
         * Delay for home location operations
         */
        private const val HOME_LOCATION_DELAY = 10000L

        /**
         * Shorter delay for home location operations in auto-start mode
         */
        private const val HOME_LOCATION_DELAY_AUTOSTART = 3000L

        // Configuration keys

        /**
         * Configuration key for guide overlay display
         */
        private const val KEY_OVERLAY_GUIDE = "overlay.guide"

        /**
         * Configuration key for camera zoom
         */
        private const val KEY_ZOOM = "camera.zoom"

        /**
         * Configuration key for camera exposure value
         */
        private const val KEY_EXPOSURE_VALUE = "camera.exposure_value"

        /**
         * Configuration key for manual focus mode state
         */
        private const val KEY_MANUAL_FOCUS = "camera.manual_focus"

        /**
         * Configuration key for the thermal spot setting
         */
        private const val KEY_THERMAL_SPOT = "thermal.spot"

        /**
         * Configuration key for isotherm range settings
         */
        private const val KEY_ISOTHERM_RANGE = "thermal.isotherm_range"

        /**
         * Configuration key for tap-focus mode state
         */
        private const val KEY_TAP_FOCUS = "camera.tap_focus"

        // Media capture retry and monitoring intervals

        /**
         * Media capture mode retry interval in milliseconds
         */
        private const val MEDIA_MODE_RETRY_INTERVAL_MS = 500L

        /**
         * Media capture mode watchdog interval in milliseconds
         */
        private const val MEDIA_MODE_WATCHDOG_INTERVAL_MS = 5_000L

        // CVI reset reasons

        /**
         * CVI reset reason: mission finished
         */
        private const val CVI_RESET_MISSION_FINISHED = "mission_finished"

        /**
         * CVI reset reason: camera lens change
         */
        private const val CVI_RESET_LENS_CHANGE = "lens_change"

        /**
         * CVI reset reason: drone reconnection
         */
        private const val CVI_RESET_RECONNECT = "reconnect"

        /**
         * CVI reset reason: mission resumed
         */
        private const val CVI_RESET_RESUME = "resume"
    }

    // Coroutine jobs, session flags and timestamps tracked by the view model
    private var airSendCheckJob: Job? = null
    /**
     * The internal fields below are visible to the whole module, so other classes can read and
     * reset these session flags and timestamps as well as this one. The timestamps start as null
     * and the flags start as false.
     */
    internal var airSenseAutoShownThisSession: Boolean = false
    /**
     * Job references start null. Keeping the reference is what allows the stored coroutine to be
     * cancelled or checked later.
     */
    private var conductorAutopilotStateJob: Job? = null
    private var connectionTrackingJob: Job? = null
    internal var droneConnectedAt: Long? = null
    private var flightStateTrackingJob: Job? = null
    private var flyingJob: Job? = null
    internal var goHomeRequestedFromApp: Long? = null
    private var homeLocationJob: Job? = null
    private var homePointAudioPlayed: Boolean = false
    private var intelligentFlightTrackingJob: Job? = null
    private var isGoingHomeClicked: Boolean = false
    internal var landingRequestedFromApp: Long? = null
    private var leftPanelStateJob: Job? = null
    private var lensChangeStorageLensJob: Job? = null
    private var missionFinishedStorageLensJob: Job? = null
    private var overlayMenuStateJob: Job? = null
    internal var poiStartedAt: Long? = null
    internal var poiStopRequestedAt: Long? = null
    private var resetModeRetryJob: Job? = null
    private var rightPanelStateJob: Job? = null
    internal var rtkUsedThisSession: Boolean = false
    internal var spotlightStartReportedAt: Long? = null
    internal var spotlightStartedAt: Long? = null
    internal var spotlightStopRequestedAt: Long? = null
    private var thermalPaletteStateJob: Job? = null
    private var topPanelStateJob: Job? = null
    private var topRightStateJob: Job? = null
    private var uiStateJob: Job? = null
    private var updateFullscreenUIJob: Job? = null
    private var videoStateJob: Job? = null
    private var zoomStateJob: Job? = null

    /**
     * Dependencies used by the view model
     */
    private lateinit var context: Application
    /**
     * Every lateinit dependency must be assigned before its first use. Reading one earlier throws
     * UninitializedPropertyAccessException. The internal ones can also be read from elsewhere in
     * the module.
     */
    internal lateinit var djiManager: AutoflyDJIManager
    internal lateinit var dataStoreRepository: DataStoreRepository
    private lateinit var takeOffManager: AutoflyTakeOffManager
    private lateinit var goHomeManager: AutoflyGoHomeManager
    private lateinit var batteryManager: AutoflyBatteryManager
    private lateinit var laserManager: LaserManager
    internal lateinit var exifManager: AutoflyMediaExifManager
    private lateinit var locationProvider: AutoflyUserLocationProvider
    private lateinit var toastUtils: ToastUtils
    private lateinit var framesManager: AutoflyFramesManager
    private lateinit var audioUtil: AudioUtil
    internal lateinit var eventsManager: AutoflyEventsManager
    private lateinit var flightPathManager: AutoflyFlightPathManager
    private lateinit var userConfigManager: UserConfigManager
    private lateinit var missionsManager: AutoflyBaseMissionsManager
    private lateinit var fovUseCase: AutoflyFOVUseCase
    /**
     * Because of the star projection, members that take the manager's type parameter cannot be
     * called with a typed argument through this reference.
     */
    private lateinit var sdkSyncManager: AutoflySyncSDKManager<*>
    private lateinit var topPanelReducer: TopPanelReducer

    private lateinit var videoReducer: VideoReducer
    private lateinit var topRightPanelReducer: TopRightPanelReducer
    private lateinit var cameraContract: SdkDeviceCameraContract
    private lateinit var executorContract: SdkExecutorContract
    private lateinit var uiManager: AutoflyUIManager
    private lateinit var zoomReducer: ZoomReducer
    private lateinit var rightPanelReducer: RightPanelReducer
    private lateinit var thermalPaletteReducer: ThermalPaletteReducer
    private lateinit var spotlightManager: AutoflySpotlightManager
    private lateinit var intelligentFlightManager: AutoflyIntelligentFlightManager
    private lateinit var leftPanelReducer: LeftPanelReducer
    private lateinit var conductorTrackerManager: ConductorTrackerManager
    private lateinit var conductorAutopilotExecutor: ConductorAutopilotExecutor
    /**
     * Through Lazy<*> the value is typed Any?, so each use must cast it to the expected type.
     */
    private lateinit var missionStatusManagerDelegate: Lazy<*>
    private lateinit var missionUIManagerDelegate: Lazy<*>
    private lateinit var flightTasksManagerDelegate: Lazy<*>
    private lateinit var companyRepositoryDelegate: Lazy<*>

    /**
     * MVI core components: screen state and one-time events
     *
     * @see AutoflyScreenState for the screen state representation
     * @see AutoflyScreenEvent for one-time event handling
     */
    private lateinit var _state: MutableStateFlow<AutoflyScreenState>
    /**
     * Exposed as a read-only StateFlow so collectors cannot emit into it. A StateFlow always holds
     * a current value and skips an update equal to the previous one. Collectors therefore see only
     * the latest distinct state.
     */
    private lateinit var state: StateFlow<AutoflyScreenState>
    /**
     * Unlike the state, each event sent to a Channel is received once by a single receiver. It is
     * not replayed to a collector that subscribes later, so a one-time event does not repeat.
     */
    private lateinit var _events: Channel<AutoflyScreenEvent>
    private lateinit var events: Flow<AutoflyScreenEvent>

    /**
     * State flows for individual panel states
     *
     * @see CameraPanelState for camera panel display
     * @see LeftPanelState for left panel display
     */
    private lateinit var cameraPanelState: StateFlow<CameraPanelState>
    /**
     * Each of these panel flows is a StateFlow, so a new collector receives the current value at
     * once instead of waiting for the next change.
     */
    private lateinit var spotlightDrawArmedFlow: StateFlow<Boolean>
    private lateinit var leftPanelFlow: StateFlow<LeftPanelState>
    private lateinit var conductorAutopilotFlow: StateFlow<ConductorAutopilotState>
    private lateinit var conductorTrackingFlow: StateFlow<Boolean>
    private lateinit var intelligentFlightStateFlow: StateFlow<AutoflyIntelligentFlightState>
    private lateinit var autoSensingActiveFlow: StateFlow<Boolean>
    private lateinit var autoSensingTargetsFlow: StateFlow<List<AutoflyAutoSensingTarget>>
    private lateinit var indexCapableModesFlow: StateFlow<List<AutoflyMissionType>>

    /**
     * Lifecycle observer delegates for fragment and view lifecycle handling
     */
    private lateinit var fragmentLifecycleObserverDelegate: Lazy<*>
    /**
     * As with the other Lazy<*> delegates, the value is Any? and needs a cast before use.
     */
    private lateinit var viewLifecycleObserverDelegate: Lazy<*>

    /*
     * Communication channels for media sync, flight state service activation
     * and fullscreen UI updates
     */
    private lateinit var startMediaSync: SingleLiveEvent<SyncMode>
    /**
     * This follows the same Channel rule as the screen events: each activation value is delivered
     * once to one receiver and is not replayed.
     */
    private lateinit var _activateFlightStateService: Channel<Boolean>
    private lateinit var activateFlightStateService: Flow<Boolean>
    /**
     * The payload is Unit, so only the fact that the event fired carries meaning.
     */
    private lateinit var setFullscreenUI: SingleLiveEvent<Unit>

    /**
     * Take-off timestamp
     */
    private var takeOffTime: Long = 0

    /**
     * Debouncer for rapid repeated events
     */
    private lateinit var eventDebouncer: EventDebouncer

    /**
     * Top panel flows
     */
    private lateinit var topPanelGpsFlowDelegate: Lazy<*>
    private lateinit var topPanelIotFlowDelegate: Lazy<*>

    private lateinit var topPanelAirSenseFlowDelegate: Lazy<*>
    private lateinit var topPanelBatteryFlowDelegate: Lazy<*>
    private lateinit var topPanelRemainingFlightTimeFlowDelegate: Lazy<*>
    private lateinit var topPanelHealthFlowDelegate: Lazy<*>

    // ---- Flows for panels & overlay ----
    private lateinit var videoInteractionFlow: StateFlow<VideoInteractionState>
    private lateinit var topRightPanelFlow: StateFlow<TopRightPanelState>
    private lateinit var thermalPaletteFlow: StateFlow<ThermalPaletteState>
    private lateinit var overlayMenuFlow: StateFlow<OverlayMenuState>

    /**
     * Lens control flow delegate
     */
    private lateinit var lensControlFlowDelegate: Lazy<*>

    /**
     * Mission button flow delegate
     */
    private lateinit var missionButtonFlowDelegate: Lazy<*>

    /**
     * Zoom state flow
     */
    private lateinit var zoomFlow: StateFlow<FocalZoomState>
}
