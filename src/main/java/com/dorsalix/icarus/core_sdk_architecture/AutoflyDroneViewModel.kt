/*
 * Runs the drone-control screen. It turns fragment and view lifecycle callbacks into coroutine
 * jobs that it starts and cancels, mirrors the output of each panel reducer into a single
 * AutoflyScreenState, and routes user actions from onAction to reducers, managers and SDK
 * contracts. Alongside each action it reports telemetry through AutoflyEventsManager. Fragment
 * creation starts the flying, connection, flight-state and intelligent-flight trackers; view start
 * wires the reducers and their mirror jobs, and view stop cancels them again. Landing refreshes
 * media metadata and then starts either a media sync or a media-mode retry loop.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.app_events.EventDebouncer
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.statusTextColorRes
import com.dorsalix.icarus.core_common.extensions.statusTextRes
import com.dorsalix.icarus.core_common.extensions.useTasks
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyTargetType
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.CaptureState
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.core_models.local.FlyingState
import com.dorsalix.icarus.core_models.local.FocalZoomState
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.LensControlState
import com.dorsalix.icarus.core_models.local.MissionButtonState
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonId
import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState
import com.dorsalix.icarus.core_models.local.screen.TopRightPanelState
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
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
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import timber.log.Timber

/**
 * ViewModel for the Autofly drone screen.
 *
 * Holds the screen state and one-time events, the panel state flows, and the
 * managers, reducers and coroutine jobs used while operating the drone.
 *
 * @see AutoflyScreenState for the screen state representation
 * @see AutoflyScreenEvent for one-time event types
 */
open class AutoflyDroneViewModel(
    private val context: Application,
    internal val djiManager: AutoflyDJIManager,
    internal val dataStoreRepository: DataStoreRepository,
    private val takeOffManager: AutoflyTakeOffManager,
    private val goHomeManager: AutoflyGoHomeManager,
    private val batteryManager: AutoflyBatteryManager,
    private val laserManager: LaserManager?,
    internal val exifManager: AutoflyMediaExifManager?,
    private val locationProvider: AutoflyUserLocationProvider,
    private val toastUtils: ToastUtils,
    private val framesManager: AutoflyFramesManager?,
    private val audioUtil: AudioUtil?,
    internal val eventsManager: AutoflyEventsManager,
    private val flightPathManager: AutoflyFlightPathManager,
    private val userConfigManager: UserConfigManager,
    private val missionsManager: AutoflyBaseMissionsManager,
    private val fovUseCase: AutoflyFOVUseCase,
    private val sdkSyncManager: AutoflySyncSDKManager<*>?,
    private val topPanelReducer: TopPanelReducer,
    private val videoReducer: VideoReducer,
    private val topRightPanelReducer: TopRightPanelReducer,
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract,
    private val uiManager: AutoflyUIManager,
    private val zoomReducer: ZoomReducer,
    private val rightPanelReducer: RightPanelReducer,
    private val thermalPaletteReducer: ThermalPaletteReducer,
    internal val spotlightManager: AutoflySpotlightManager?,
    private val intelligentFlightManager: AutoflyIntelligentFlightManager?,
    private val leftPanelReducer: LeftPanelReducer,
    private val conductorTrackerManager: ConductorTrackerManager,
    private val conductorAutopilotExecutor: ConductorAutopilotExecutor,
) : BaseViewModel(), KoinComponent {

    // APP_INITIATED_WINDOW_MS is the inclusive 10 000 ms window that consumeInitiator and isRecent
    // use to treat a stored request timestamp as caused by the app. homeLocationDelay chooses
    // between the two home-location delays on each read: 3 000 ms when CoreConfig.isAutostart is
    // set and 10 000 ms otherwise. The code below passes reason strings to the storage-lens reset
    // as literals, not through the CVI_RESET_* constants.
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
    // An internal session flag that is exposed to code in the same module. No member of this class
    // reads or writes it.
    internal var airSenseAutoShownThisSession: Boolean = false
    private var conductorAutopilotStateJob: Job? = null
    private var connectionTrackingJob: Job? = null
    // An internal timestamp of the drone connection, kept for connection-related trackers in the
    // same module. This class only declares it.
    internal var droneConnectedAt: Long? = null
    private var flightStateTrackingJob: Job? = null
    private var flyingJob: Job? = null
    // Holds epoch millis, set only when goHome's callback reports success. Passed to
    // consumeInitiator or isRecent, it makes a return-to-home within the next 10 s count as
    // started from the app.
    internal var goHomeRequestedFromApp: Long? = null
    private var homeLocationJob: Job? = null
    // Ensures the automatic home-point loop plays its sound only after the first successful
    // update. onLand clears it, so the next flight plays the sound again.
    private var homePointAudioPlayed: Boolean = false
    private var intelligentFlightTrackingJob: Job? = null
    // A public flag that the screen can set and read. Nothing in this class changes it.
    var isGoingHomeClicked: Boolean = false
    // Set to the current epoch millis only when land's callback reports success. It follows the
    // same 10 s attribution rule as goHomeRequestedFromApp.
    internal var landingRequestedFromApp: Long? = null
    private var leftPanelStateJob: Job? = null
    private var lensChangeStorageLensJob: Job? = null
    private var missionFinishedStorageLensJob: Job? = null
    private var overlayMenuStateJob: Job? = null
    // Internal POI timing fields. poiStopRequestedAt is written when the POI button is tapped
    // while a POI mission is executing. poiStartedAt is left to the POI tracking code.
    internal var poiStartedAt: Long? = null
    internal var poiStopRequestedAt: Long? = null
    // The job of the media-mode retry loop. startMediaModeRetryFlow and stopMediaModeRetryFlow
    // replace it and clear it, so at most one such loop is referenced at a time.
    private var resetModeRetryJob: Job? = null
    private var rightPanelStateJob: Job? = null
    // Guards the single RtkPositioningUsed event in markRtkPositioningUsedIfNeeded. This class
    // only ever sets it to true.
    internal var rtkUsedThisSession: Boolean = false
    // Set when a rectangle-drawn spotlight start has been reported. spotlightStopRequestedAt is
    // set when the spotlight button is tapped while a spotlight run is executing, and
    // spotlightStartedAt is left to the spotlight tracker.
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

    // Lazily injected through Koin
    private val missionStatusManager: AutoflyMissionStatusManager by inject()
    // Like missionStatusManager above, these are resolved from Koin on first access, not at
    // construction. The first access comes from missionButtonFlow, resetStorageLensToCurrentFeed
    // or onMissionButtonClick.
    private val missionUIManager: AutoflyMissionUIManager by inject()
    private val flightTasksManager: AutoflyFlightTasksManager by inject()
    private val companyRepository: CompanyRepository by inject()

    // This is the single screen state. It is changed only through updateState, whose
    // MutableStateFlow.update retries its compare-and-set. Because of that, the many mirror
    // collectors that copy different fields concurrently do not overwrite each other's changes.
    private val _state = MutableStateFlow(AutoflyScreenState())
    val state: StateFlow<AutoflyScreenState> = _state.asStateFlow()

    // With DROP_OLDEST, trySend never suspends and never fails because the buffer is full; when
    // full, the oldest pending event is discarded. receiveAsFlow hands each event to only one
    // collector, so a second collector would split the events rather than duplicate them.
    private val _events = Channel<AutoflyScreenEvent>(Channel.BUFFERED, BufferOverflow.DROP_OLDEST)
    val events: Flow<AutoflyScreenEvent> = _events.receiveAsFlow()

    // Camera panel and spotlight state (passthrough from reducers)
    val cameraPanelState: StateFlow<CameraPanelState> = rightPanelReducer.cameraPanelState
    // Whether a spotlight rectangle is armed for drawing, passed through from leftPanelReducer.
    // handleCamera and handleLeftPanel change it through the reducer and read it back after
    // toggling.
    val spotlightDrawArmedFlow: StateFlow<Boolean> = leftPanelReducer.spotlightDrawArmedFlow

    // Panel reducer states (passthrough)
    val leftPanelFlow: StateFlow<LeftPanelState> = leftPanelReducer.state
    // Conductor autopilot state and tracker activity, exposed directly from their owners. onStart
    // also copies the autopilot state into _state.
    val conductorAutopilotFlow: StateFlow<ConductorAutopilotState> = conductorAutopilotExecutor.state
    val conductorTrackingFlow: StateFlow<Boolean> = conductorTrackerManager.isTracking

    // Intelligent Flight state; falls back to a default state when the manager is absent
    val intelligentFlightStateFlow = (intelligentFlightManager?.stateFlow
        ?: flowOf(
            AutoflyIntelligentFlightState(),
        ))
        .stateIn(viewModelScope, SharingStarted.Eagerly, AutoflyIntelligentFlightState())

    // AutoflyDroneViewModelSensingFlow builds this from intelligentFlightStateFlow. It starts
    // eagerly with false as the value until its first emission.
    val autoSensingActiveFlow: StateFlow<Boolean> = AutoflyDroneViewModelSensingFlow(intelligentFlightStateFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // AutoflyDroneViewModelTargetsFlow derives the auto-sensing target list. trackCameraAction
    // reads its current value to report the selected target and the target count.
    val autoSensingTargetsFlow: StateFlow<List<AutoflyAutoSensingTarget>> = AutoflyDroneViewModelTargetsFlow(intelligentFlightStateFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // AutoflyDroneViewModelModesFlow derives this list from the same intelligent-flight state. It
    // starts as an empty list.
    val indexCapableModesFlow: StateFlow<List<AutoflyMissionType>> = AutoflyDroneViewModelModesFlow(intelligentFlightStateFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Being lazy, this returns one observer instance, so adding it to and removing it from a
    // fragment lifecycle refer to the same object. Only ON_CREATE and ON_DESTROY do anything here.
    val fragmentLifecycleObserver: LifecycleEventObserver by lazy {
        // Maps fragment creation to onFragmentCreate, which starts the trackers, and fragment
        // destruction to onFragmentDestroy, which cancels them and the scopes.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onFragmentCreate()
                Lifecycle.Event.ON_DESTROY -> onFragmentDestroy()
                else -> Unit
            }
        }
    }

    // The observer for the view lifecycle. It maps six events to the hooks below: create and
    // destroy manage the manager listeners, start and stop wire and unwire the reducers, and
    // resume and pause start and stop the media-mode retry loop.
    val viewLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                Lifecycle.Event.ON_START -> onStart()
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_PAUSE -> onPause()
                Lifecycle.Event.ON_STOP -> onStop()
                else -> Unit
            }
        }
    }

    // Emits the sync mode to start media sync with
    val startMediaSync = SingleLiveEvent<SyncMode>()

    // Receives true in onFragmentCreate and false in onFragmentDestroy. It uses the default
    // buffered capacity, so trySend fails instead of suspending only when the buffer is full, and
    // that result is ignored.
    private val _activateFlightStateService = Channel<Boolean>(Channel.BUFFERED)
    val activateFlightStateService: Flow<Boolean> = _activateFlightStateService.receiveAsFlow()
    // Posted every 3 s by the repeating flow in startListeners while the view is started.
    val setFullscreenUI = SingleLiveEvent<Unit>()

    // Take-off timestamp in epoch millis
    private var takeOffTime: Long = System.currentTimeMillis()

    // The scope is passed as a lambda, so each use reads defaultCoroutineScope at that moment
    // rather than capturing it at construction. onFragmentDestroy flushes it before cancelScopes.
    private val eventDebouncer = EventDebouncer({ defaultCoroutineScope })

    // ========================================
    // Top Panel StateFlows (passthrough from reducer)
    // ========================================

    /**
     * GPS state as StateFlow - derived from unified TopPanelState
     */
    val topPanelGpsFlow by lazy {
        // This is lazy and then eager. Collection starts on first access, and the initial value is
        // the gps field of the reducer state at that moment.
        topPanelReducer.state
            .map { it.gps }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.state.value.gps)
    }

    /**
     * IoT connectivity state as StateFlow - derived from unified TopPanelState
     */
    val topPanelIotFlow by lazy {
        // Same pattern as the GPS flow. It projects iotState, which IotClick sends to the UI from
        // the mirrored screen state.
        topPanelReducer.state
            .map { it.iotState }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.state.value.iotState)
    }

    /**
     * AirSense state as StateFlow - derived from unified TopPanelState
     */
    val topPanelAirSenseFlow by lazy {
        // Same pattern, projecting the AirSense part. onResume reads the mirrored level from
        // _state, not from this flow.
        topPanelReducer.state
            .map { it.airSense }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.state.value.airSense)
    }

    /**
     * Battery state as StateFlow - derived from unified TopPanelState
     */
    val topPanelBatteryFlow by lazy {
        // Same pattern, projecting the battery widget state. BatteryClick sends it together with
        // the remaining flight time.
        topPanelReducer.state
            .map { it.battery }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.state.value.battery)
    }

    /**
     * Remaining flight time as StateFlow - derived from unified TopPanelState
     */
    val topPanelRemainingFlightTimeFlow by lazy {
        // Same pattern, projecting the remaining flight time.
        topPanelReducer.state
            .map { it.remainingFlightTime }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.state.value.remainingFlightTime)
    }

    /**
     * Device health state as StateFlow - derived from unified TopPanelState
     */
    val topPanelHealthFlow by lazy {
        // Same pattern, projecting device health. The snooze handlers build their new code list
        // from the mirrored copy in _state.
        topPanelReducer.state
            .map { it.deviceHealthState }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.state.value.deviceHealthState)
    }

    // ========================================
    // Video State Flow (passthrough from reducer)
    // ========================================

    /**
     * Video interaction state.
     */
    val videoInteractionFlow: StateFlow<VideoInteractionState> = videoReducer.state

    // ========================================
    // Top Right Panel State Flows (passthrough from reducer)
    // ========================================

    /**
     * Top right panel state
     */
    val topRightPanelFlow: StateFlow<TopRightPanelState> = topRightPanelReducer.state

    /**
     * Thermal palette state.
     */
    val thermalPaletteFlow: StateFlow<ThermalPaletteState> = thermalPaletteReducer.state

    /**
     * Overlay menu state.
     */
    val overlayMenuFlow: StateFlow<OverlayMenuState> = topRightPanelReducer.overlayMenuState

    /**
     * Lens control state.
     * Populated by combining SDK contract flows and UI state.
     */
    val lensControlFlow: StateFlow<LensControlState> by lazy {
        // combine waits for all three sources to emit before the first LensControlState is built.
        // Until then the default state is exposed.
        combine(
            cameraContract.availableLensesFlow,
            cameraContract.currentLensFlow,
            uiManager.uiStateFlow,
        ) { lensOptions, currentLens, ui ->
            buildLensControlState(lensOptions.orEmpty(), currentLens, ui)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, LensControlState())
    }

    /**
     * Mission button state — combines mission status, selected task, mission UI state,
     * company and UI state.
     */
    val missionButtonFlow: StateFlow<MissionButtonState> by lazy {
        // Rebuilt whenever any of the five sources emits, once all five have emitted at least
        // once; until then it shows the default MissionButtonState. A null company, or one whose
        // useTasks is not true, makes isCompany false, so the fallback label is the missions
        // string rather than the flight tasks string.
        combine(
            missionStatusManager.missionStatusFlow,
            flightTasksManager.selectedTaskFlow,
            missionUIManager.uiStateFlow,
            companyRepository.companyFlow,
            uiManager.uiStateFlow,
        ) { missionStatus, selectedTask, missionUiState, company, autoflyUiState ->
            buildMissionButtonState(
                missionStatus,
                selectedTask,
                missionUiState,
                company?.useTasks() == true,
                autoflyUiState,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, MissionButtonState())
    }

    // ========================================
    // Zoom State Flow (passthrough from reducer)
    // ========================================

    /**
     * Zoom state as StateFlow - passthrough from ZoomReducer
     */
    val zoomFlow: StateFlow<FocalZoomState> = zoomReducer.zoomFlow

    // A getter, so the home-location loop picks up a change to CoreConfig.isAutostart on its next
    // delay.
    private val homeLocationDelay: Long get() = if (CoreConfig.isAutostart) HOME_LOCATION_DELAY_AUTOSTART else HOME_LOCATION_DELAY

    val landingConfirmationNeedFlow: Flow<Boolean> get() = goHomeManager.landingConfirmationNeedFLow

    // A null isFlying from the manager counts as not flying.
    val isFlying: Boolean get() = djiManager.isFlying().isFlying == true

    val isGoingHome: Boolean get() = djiManager.isGoingHome()

    val isLanding: Boolean get() = djiManager.isLanding()

    // Forwards the PiP link visibility and enabled flags to the zoom reducer, which owns that
    // state.
    fun updateZoomPipLink(visible: Boolean, enabled: Boolean) {
        zoomReducer.updateZoomPipLink(visible, enabled)
    }

    // Runs the landing sequence in order: clear the home-point sound flag, drop the mission
    // selection if a flight path was selected, stop the path, emit Land, and refresh EXIF
    // metadata. The order matters because metadata work must finish or fail before the sync
    // decision is made. Depending on settings, the method ends by posting a sync mode or by
    // resetting the media mode and starting the retry loop.
    open suspend fun onLand() {
        homePointAudioPlayed = false
        with(flightPathManager.state) {
            // The mission selection is cleared only when a flight path is selected, before the
            // path itself is stopped below.
            if (selectedFlightPath != null) {
                missionsManager.onMissionSelected(null)
            }
        }
        // The landing ends the path, so the user gets no stop notification for it.
        flightPathManager.stopFlightPath(UserTaskStatus.IN_PROGRESS, withMessageNotification = false)
        eventsManager.provideEvent(AutoflyEvent.Land)
        try {
            // Cancellation clears isUpdatingFilesMetadata before it propagates, so the flag does
            // not stay set on a cancelled landing. Any other failure is logged and landing
            // continues to the sync step.
            exifManager?.updateMediaMetadataInstances()
            Timber.tag(TAG).d("onLand: updateMediaMetadataInstances() completed successfully")
        } catch (e: CancellationException) {
            exifManager?.isUpdatingFilesMetadata = false
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).e(t, "onLand: updateMediaMetadataInstances() failed")
        }
        // This is reached on success and on non-cancellation failure, so the flag is cleared on
        // every path out of the metadata step.
        exifManager?.isUpdatingFilesMetadata = false

        // CancellationException is rethrown so that coroutine cancellation is not swallowed.
        val autoSyncMode = try {
            getLandSyncMode()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).e(t, "onLand: couldn't read auto-sync settings, skipping auto-sync")

            // An unreadable setting is handled like auto-sync being off: the media mode is reset,
            // the retry loop starts, and the method returns without posting a sync mode.
            exifManager?.resetMediaMode()
            startMediaModeRetryFlow()
            return
        }

        // For example, with media_auto_download true and isAutoUploadMedia false, getLandSyncMode
        // returns DOWNLOAD and that mode is posted to startMediaSync. With both off it returns
        // null, and the run branch resets the media mode instead.
        autoSyncMode?.let {
            Timber.tag(TAG).d("onLand: autoSyncMode=$it")
            startMediaSync.postValue(it)
        } ?: run {
            Timber.tag(TAG).d("onLand: auto-sync disabled, resetting media mode and starting retry flow")
            exifManager?.resetMediaMode()
            startMediaModeRetryFlow()
        }
    }


    // Emits TakeOff and clears the stored id of the last in-progress flight path, so a new flight
    // does not carry the previous one's path id.
    open fun onTakeOff() {
        eventsManager.provideEvent(AutoflyEvent.TakeOff)
        flightPathManager.updateLastFlightPathInProgressId(null)
    }

    // The base implementation does not take off. It reports success to the callback at once and
    // returns the callback's result, or null when there is no callback. Subclasses override it for
    // missions that need a take-off first.
    open fun takeOffOnMissionStart(
        callback: ((Boolean) -> Unit)? = null,
    ): Unit? {
        return callback?.invoke(true)
    }

    // Only a failed take-off is reported, as an IotCommandExecutionError. Unlike goHome and land,
    // a success records no timestamp.
    fun takeOff() {
        takeOffManager.takeOff(
            callback = { success ->
                if (!success) eventsManager.provideEvent(AutoflyEvent.IotCommandExecutionError("drone take off"))

            },
        )
    }

    // On success it stores the request time, so return-to-home events in the next 10 s can be
    // attributed to the app. On failure it reports an IotCommandExecutionError.
    fun goHome() {
        goHomeManager.goHome(
            callback = { success ->
                if (success) {
                    goHomeRequestedFromApp = System.currentTimeMillis()
                } else {
                    eventsManager.provideEvent(AutoflyEvent.IotCommandExecutionError("drone go home"))
                }
            }
        )
    }

    // Same pattern as goHome, but it records landingRequestedFromApp when the landing command
    // succeeds.
    fun land() {
        takeOffManager.land(
            callback = { success ->
                if (success) {
                    landingRequestedFromApp = System.currentTimeMillis()
                } else {
                    eventsManager.provideEvent(AutoflyEvent.IotCommandExecutionError("drone land"))
                }
            }
        )
    }

    // The cancel event is emitted before the command and whatever its outcome, because the
    // callback ignores the result.
    fun cancelGoHome() {
        eventsManager.provideEvent(AutoflyEvent.FlightRthCanceled)
        goHomeManager.cancelGoHome {

        }
    }

    // Same pattern as cancelGoHome for landing: the event is sent first and the command result is
    // discarded.
    fun cancelLand() {
        eventsManager.provideEvent(AutoflyEvent.FlightLandingCanceled)
        takeOffManager.cancelLanding {

        }
    }

    // Starts everything that must live while the fragment exists. It signals the flight-state
    // service, collects the flying state, and starts the connection, flight-state and
    // intelligent-flight trackers. It also applies the default max altitude once, subscribes the
    // mission-finished lens reset, restores the left panel visibility and starts the FOV use case.
    // onFragmentDestroy undoes each of these.
    protected open fun onFragmentCreate() {
        _activateFlightStateService.trySend(true)

        // The previous job is cancelled first, so a repeated create never leaves two collectors
        // handling flying states.
        flyingJob.cancelCoroutine()
        flyingJob = null
        flyingJob = djiManager
            .isFlyingStateFlow
            .onEach { flyingState ->
                ioCoroutineScope.launch(AutoflyDroneViewModelFragmentCreateExceptionHandler(CoroutineExceptionHandler)) {
                    handleFlyingState(flyingState)
                }
            }
            .catch { e ->
                onFragmentCreateError(e)
            }
            .launchIn(viewModelScope)

        startConnectionTracking()
        startFlightStateTracking()
        startIntelligentFlightTracking()
        setDefaultMaxAltitudeIfNotSet()
        startMissionFinishedStorageLensReset()

        restoreLeftPanelHidden()

        fovUseCase.onCreate()
    }

    // Runs both trackers as children of one parent job, so cancelling flightStateTrackingJob stops
    // both. Each tracker gets the ViewModel to read and write the request timestamps.
    private fun startFlightStateTracking() {
        flightStateTrackingJob.cancelCoroutine()
        flightStateTrackingJob = viewModelScope.launch {
            launch {
                GoHomeTracker(this@AutoflyDroneViewModel).track()
            }
            launch {
                LandingTracker(this@AutoflyDroneViewModel).track()
            }
        }
    }

    // Tracks the spotlight and POI managers, when present, in child coroutines.
    private fun startIntelligentFlightTracking() {
        // Trackers are launched only for managers that exist. When both are null, the parent job
        // has no children and completes at once.
        intelligentFlightTrackingJob.cancelCoroutine()
        intelligentFlightTrackingJob = viewModelScope.launch {
            spotlightManager?.let { manager ->
                launch { SpotlightTracker(this@AutoflyDroneViewModel, manager).track() }
            }
            intelligentFlightManager?.poiManager?.let { manager ->
                launch {
                    // The POI execution flag becomes a stream of changes with its first value
                    // skipped, so the state present at subscription is not taken as a start or
                    // stop. PoiFlowCollector handles each change.
                    executionEdges(manager.stateFlow.map { it.isExecuting })
                        .collect(PoiFlowCollector(manager, this@AutoflyDroneViewModel))
                }
            }
        }
    }

    // Integer division truncates. For example, a start 2 999 ms ago gives 2, and a null start
    // gives null.
    internal fun elapsedSecondsSince(startedAt: Long?): Long? =
        startedAt?.let { (System.currentTimeMillis() - it) / 1000L }

    /** Changes of [source], its first value skipped. */
    internal fun executionEdges(source: Flow<Boolean>): Flow<Boolean> = source.executionEdges()

    /** One Unit for each false-to-true change of [source]. */
    internal fun risingEdges(source: Flow<Boolean>): Flow<Unit> = flow(AutoflyDroneViewModelRisingEdges(source))

    // For example, a request 4 000 ms ago gives app_button, and exactly 10 000 ms still counts. A
    // request 12 000 ms ago, or none at all, gives rc_or_auto. The stored timestamp is only read,
    // not cleared.
    internal fun consumeInitiator(requestedAt: Long?): String =
        if (requestedAt != null && System.currentTimeMillis() - requestedAt <= APP_INITIATED_WINDOW_MS) {
            "app_button"
        } else {
            "rc_or_auto"
        }

    // Applies the same inclusive 10 s window as consumeInitiator but returns a Boolean; null is
    // never recent.
    internal fun isRecent(timestamp: Long?) = timestamp != null && System.currentTimeMillis() - timestamp <= APP_INITIATED_WINDOW_MS

    private fun startConnectionTracking() {
        // debounce(3_000L) passes a connection value on only after it has held for 3 s, so shorter
        // flaps are not reported. Collection errors go to
        // AutoflyDroneViewModelConnectionTrackingError and end this run.
        connectionTrackingJob.cancelCoroutine()
        // Reset on every start. It begins as null, so a first "connected" value only starts the
        // session, and DroneDisconnected is sent only after a connection seen in this same
        // tracking run.
        connectionTrackingJob = djiManager
            .isProductConnectedFlow
            .debounce(3_000L)
            .onEach(AutoflyDroneViewModelConnectionTracking(Ref.ObjectRef<Boolean?>(), this))
            .catch(AutoflyDroneViewModelConnectionTrackingError())
            .launchIn(viewModelScope)
    }

    /**
     * Resets the storage/media lens when a mission finishes, driven by the
     * events of [AutoflyEventsManager].
     */
    private fun startMissionFinishedStorageLensReset() {
        // This path calls launchStorageLensReset directly, so unlike resetStorageLensToCurrentFeed
        // it does not check whether the product is initialised or a mission is in progress.
        missionFinishedStorageLensJob.cancelCoroutine()
        missionFinishedStorageLensJob = eventsManager.eventFlow
            .filter { it is AutoflyEvent.MissionFinished }
            .onEach {
                launchStorageLensReset(reason = "mission_finished")
            }
            .catch { e ->
                Timber.tag(TAG).e(e, "Mission finished storage lens reset error")
            }
            .launchIn(viewModelScope)
    }

    // Mirrors onFragmentCreate: it signals the service off and cancels and nulls each job that
    // create started. It flushes the event debouncer while its scope is still active, then calls
    // cancelScopes. The lens-change and mirror jobs belong to onStart and onStop and are not
    // touched here.
    protected open fun onFragmentDestroy() {
        _activateFlightStateService.trySend(false)

        flyingJob.cancelCoroutine()
        flyingJob = null

        airSendCheckJob.cancelCoroutine()
        airSendCheckJob = null

        connectionTrackingJob.cancelCoroutine()
        connectionTrackingJob = null

        flightStateTrackingJob.cancelCoroutine()
        flightStateTrackingJob = null

        intelligentFlightTrackingJob.cancelCoroutine()
        intelligentFlightTrackingJob = null

        eventDebouncer.flush()

        missionFinishedStorageLensJob.cancelCoroutine()
        missionFinishedStorageLensJob = null

        fovUseCase.onDestroy()

        cancelScopes()
    }

    // Starts the listeners of the go-home and battery managers and, when present, initialises the
    // laser manager. onDestroy releases them.
    protected open fun onCreate() {
        goHomeManager.initListeners()
        batteryManager.startListeningChanges()
        laserManager?.init()
    }

    // This is called for view destruction and again from onCleared, so it may run more than once
    // for one ViewModel.
    protected open fun onDestroy() {
        goHomeManager.stopListeners()
        batteryManager.stopListeningChanges()
        laserManager?.destroy()
        cancelScopes()
    }

    // For each reducer, it wires the reducer into defaultCoroutineScope, cancels the previous
    // mirror job and starts a new one that copies the reducer state into one field of _state. It
    // then starts the listener loops, the conductor mirror, the rule that closes the right panel
    // when missions start, and the lens-change storage-lens reset. onStop cancels all of these.
    open fun onStart() {
        startListeners()

        // wire runs before the state is collected, so the mirror observes a reducer that is
        // already connected to its sources.
        topPanelReducer.wire(defaultCoroutineScope)
        topPanelStateJob.cancelCoroutine()
        topPanelStateJob = topPanelReducer.state
            .onEach { updateState { copy(topPanel = it) } }
            .launchIn(defaultCoroutineScope)

        videoReducer.wire(defaultCoroutineScope)
        videoStateJob.cancelCoroutine()
        videoStateJob = videoReducer.state
            .onEach { updateState { copy(video = it) } }
            .launchIn(defaultCoroutineScope)

        topRightPanelReducer.wire(defaultCoroutineScope)
        topRightStateJob.cancelCoroutine()
        topRightStateJob = topRightPanelReducer.state
            .onEach { updateState { copy(topRight = it) } }
            .launchIn(defaultCoroutineScope)

        zoomReducer.wire(defaultCoroutineScope)
        zoomStateJob.cancelCoroutine()
        zoomStateJob = zoomReducer.zoomFlow
            .onEach { updateState { copy(zoom = it) } }
            .catch { Log.e(TAG, "Zoom state error", it) }
            .launchIn(defaultCoroutineScope)

        rightPanelReducer.wire(defaultCoroutineScope)
        rightPanelStateJob.cancelCoroutine()
        rightPanelStateJob = rightPanelReducer.cameraPanelState
            .onEach { updateState { copy(rightPanelState = it) } }
            .catch { Log.e(TAG, "Right panel state error", it) }
            .launchIn(defaultCoroutineScope)

        thermalPaletteReducer.wire(defaultCoroutineScope)
        thermalPaletteStateJob.cancelCoroutine()
        thermalPaletteStateJob = thermalPaletteReducer.state
            .onEach { updateState { copy(thermalPalette = it) } }
            .catch { Log.e(TAG, "Thermal palette state error", it) }
            .launchIn(defaultCoroutineScope)

        // Overlay menu state from TopRightPanelReducer
        overlayMenuStateJob.cancelCoroutine()
        // Comes from topRightPanelReducer, which was wired above, so this needs no wire call of
        // its own.
        overlayMenuStateJob = topRightPanelReducer.overlayMenuState
            .onEach { updateState { copy(overlayMenu = it) } }
            .catch { Log.e(TAG, "Overlay menu state error", it) }
            .launchIn(defaultCoroutineScope)

        leftPanelReducer.wire(defaultCoroutineScope)
        leftPanelStateJob.cancelCoroutine()
        leftPanelStateJob = leftPanelReducer.state
            .onEach { updateState { copy(leftPanel = it) } }
            .catch { Log.e(TAG, "Left panel state error", it) }
            .launchIn(defaultCoroutineScope)

        // Wire the conductor executor's state into the screen state
        conductorAutopilotStateJob.cancelCoroutine()
        conductorAutopilotStateJob = conductorAutopilotExecutor.state
            .onEach { updateState { copy(conductorAutopilot = it) } }
            .catch { Log.e(TAG, "Conductor autopilot state error", it) }
            .launchIn(defaultCoroutineScope)

        // Close the right panel when missions start
        uiStateJob.cancelCoroutine()
        // The right panel is only closed, never opened, when the UI enters missions. Other UI
        // states leave the overlays unchanged.
        uiStateJob = uiManager.uiStateFlow.onEach { uiState ->
            if (uiState.isMissions) {
                updateState {
                    copy(overlays = overlays.copy(isRightPanelOpen = false))
                }
            }
        }.catch {
            Log.e(TAG, "Error observing UI state", it)
        }.launchIn(defaultCoroutineScope)

        // After a lens change, reset the storage lens selector back to the current feed.
        // Debounced so it only resets once the lens stays unchanged for 500 ms;
        // drop(1) skips the flow's first value.
        lensChangeStorageLensJob.cancelCoroutine()
        lensChangeStorageLensJob = cameraContract.currentLensFlow
            .drop(1)
            .debounce(500L)
            .onEach {
                resetStorageLensToCurrentFeed("lens_change")
            }
            .catch { Log.e(TAG, "Lens change storage lens reset error", it) }
            .launchIn(defaultCoroutineScope)
    }

    // Stops the listener loops and cancels every mirror job started in onStart. It also stops the
    // conductor autopilot with reason USER and stops the tracker, so leaving the view ends an
    // active autopilot run. The reducers are unwired only after the jobs that collect them are
    // cancelled.
    protected open fun onStop() {
        stopListeners()
        topPanelStateJob.cancelCoroutine()
        topPanelStateJob = null
        videoStateJob.cancelCoroutine()
        videoStateJob = null
        topRightStateJob.cancelCoroutine()
        topRightStateJob = null
        zoomStateJob.cancelCoroutine()
        zoomStateJob = null
        rightPanelStateJob.cancelCoroutine()
        rightPanelStateJob = null
        thermalPaletteStateJob.cancelCoroutine()
        thermalPaletteStateJob = null
        overlayMenuStateJob.cancelCoroutine()
        overlayMenuStateJob = null
        uiStateJob.cancelCoroutine()
        uiStateJob = null
        leftPanelStateJob.cancelCoroutine()
        leftPanelStateJob = null
        conductorAutopilotStateJob.cancelCoroutine()
        conductorAutopilotStateJob = null
        conductorAutopilotExecutor.stop(ConductorAutopilotStopReason.USER)
        conductorTrackerManager.stop()
        lensChangeStorageLensJob.cancelCoroutine()
        lensChangeStorageLensJob = null

        leftPanelReducer.unwire()
        zoomReducer.unwire()
        topPanelReducer.unwire()
        videoReducer.unwire()
        topRightPanelReducer.unwire()
        rightPanelReducer.unwire()
        thermalPaletteReducer.unwire()
    }

    // Restarts the media-mode retry loop, checks the AirSense auto popup against the mirrored
    // level, and asks for a guarded storage-lens reset.
    private fun onResume() {
        startMediaModeRetryFlow()
        checkAirSenseAutoPopup(state.value.topPanel.airSense.level)
        resetStorageLensToCurrentFeed("resume")
    }

    /**
     * Resets the storage lens to the current feed. No-op unless the product is initialised
     * and no mission is in progress. [reason] is reported with the
     * [AutoflyEvent.CameraCviLensReset] event.
     */
    internal fun resetStorageLensToCurrentFeed(reason: String) {
        // The reset is skipped when the product is not initialised or a mission is in progress, so
        // resume and lens-change resets never disturb a running mission.
        if (!djiManager.isProductInit()) return
        if (missionStatusManager.missionStatus.isInProgress()) return

        launchStorageLensReset(reason)
    }

    /**
     * Reports the reset event first, then runs the reset asynchronously; a failure is only logged.
     */
    private fun launchStorageLensReset(reason: String) {
        // The event is sent before the reset starts, so it is recorded even when the reset later
        // fails and is only logged.
        eventsManager.provideEvent(AutoflyEvent.CameraCviLensReset(reason))
        defaultCoroutineScope.launch {
            runCatching { executorContract.resetStorageLensToCurrentFeed() }
                .onFailure { Timber.tag(TAG).w(it, "Storage-lens reset failed") }
        }
    }

    private fun onPause() {
        stopMediaModeRetryFlow()
    }

    // Calls stopListeners first, so repeated starts never leave two 3 s loops or two home-location
    // loops running.
    private fun startListeners() {
        stopListeners()

        // Every 3 s it posts setFullscreenUI, calls the printLogs hook and checks RTK use. An
        // error ends this loop after logging.
        updateFullscreenUIJob = repeatingFlow(3000)
            .onEach {
                setFullscreenUI.postValue(Unit)
                printLogs()
                markRtkPositioningUsedIfNeeded()
            }
            .catch {
                Timber.tag(TAG).e(it)
            }
            .launchIn(defaultCoroutineScope)

        homeLocationJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            // Loops until homeLocationJob is cancelled. The delay is re-read each pass, so it is 3
            // s or 10 s depending on the current autostart setting.
            while (true) {
                setHomeLocationIfNeed()
                delay(homeLocationDelay)
            }
        }
    }

    private fun stopListeners() {
        updateFullscreenUIJob.cancelCoroutine()
        updateFullscreenUIJob = null
        homeLocationJob.cancelCoroutine()
        homeLocationJob = null
    }

    // Reports RTK positioning use once per session, as soon as RTK is on and healthy.
    fun markRtkPositioningUsedIfNeeded() {
        // For example, when RTK is on and healthy on the first check, the event is sent and the
        // flag set. Later checks return at once because of the flag, even if RTK drops and
        // recovers.
        if (!rtkUsedThisSession && djiManager.isRtkOn() && djiManager.isRtkHealthy()) {
            rtkUsedThisSession = true
            eventsManager.provideEvent(AutoflyEvent.RtkPositioningUsed(djiManager.droneName))
        }
    }

    // Dispatches by action group. Layout and camera actions are followed by their own telemetry,
    // and left panel button taps are tracked before they are handled.
    fun onAction(action: AutoflyScreenAction) {
        when (action) {
            is AutoflyScreenAction.Layout -> handleLayout(action)
            is AutoflyScreenAction.LeftPanel -> handleLeftPanel(action)
            is AutoflyScreenAction.Mission -> handleMission(action)
            is AutoflyScreenAction.Flight -> handleFlight(action)
            is AutoflyScreenAction.Remote -> handleRemote(action)
            is AutoflyScreenAction.Media -> handleMedia(action)
            is AutoflyScreenAction.Confirm -> handleConfirm(action)
            is AutoflyScreenAction.Camera -> handleCamera(action)
            is AutoflyScreenAction.ConductorAutopilot -> handleConductorAutopilot(action)
        }
    }

    // Resume starts the tracker if it is not running before resuming the executor. Exit stops the
    // executor before the tracker, the same order toggleConductorTracker uses when switching off.
    private fun handleConductorAutopilot(action: AutoflyScreenAction.ConductorAutopilot) {
        when (action) {
            AutoflyScreenAction.ConductorAutopilot.Start -> conductorAutopilotExecutor.start()
            AutoflyScreenAction.ConductorAutopilot.Pause -> conductorAutopilotExecutor.pause()
            AutoflyScreenAction.ConductorAutopilot.Resume -> {
                if (!conductorTrackerManager.isTracking.value) {
                    conductorTrackerManager.start()
                }
                conductorAutopilotExecutor.resume()
            }
            AutoflyScreenAction.ConductorAutopilot.Exit -> {
                conductorAutopilotExecutor.stop(ConductorAutopilotStopReason.USER)
                conductorTrackerManager.stop()
            }
            is AutoflyScreenAction.ConductorAutopilot.SetSpeed ->
                conductorAutopilotExecutor.setTargetSpeed(action.metresPerSecond)
            is AutoflyScreenAction.ConductorAutopilot.SetCorrection ->
                conductorAutopilotExecutor.setCorrection(action.multiplier)
            is AutoflyScreenAction.ConductorAutopilot.SetFocusLock ->
                conductorAutopilotExecutor.setFocusLockEnabled(action.enabled)
            AutoflyScreenAction.ConductorAutopilot.MeasureFocusDistance ->
                conductorAutopilotExecutor.measureFocusDistance()
            is AutoflyScreenAction.ConductorAutopilot.AdjustFocusDistance ->
                conductorAutopilotExecutor.adjustFocusDistance(action.deltaM)
        }
    }

    /**
     * Routes each camera action to the reducer or manager that owns it, then tracks the action.
     */
    private fun handleCamera(action: AutoflyScreenAction.Camera) {
        // Routes each camera action to the reducer or manager that owns that setting. A few
        // overlay flags are toggled directly on _state. trackCameraAction always runs afterwards,
        // so it sees any _state change made synchronously here.
        when (action) {
            is AutoflyScreenAction.Camera.TapFocusMeter -> {
                videoReducer.focusAndMeterAt(action.xPercent, action.yPercent)
            }
            is AutoflyScreenAction.Camera.SetEv -> {
                videoReducer.setEv(action.index)
            }

            AutoflyScreenAction.Camera.GimbalStart -> {
                videoReducer.onGimbalStart()
            }

            is AutoflyScreenAction.Camera.GimbalRotate -> {
                videoReducer.rotateGimbalBySpeed(action.yawSpeed, action.pitchSpeed)
            }

            AutoflyScreenAction.Camera.GimbalStop -> {
                videoReducer.stopGimbal()
            }

            is AutoflyScreenAction.Camera.SetZoom -> {
                videoReducer.setZoom(action.ratio)
            }

            is AutoflyScreenAction.Camera.SetInteractionEnabled -> {
                videoReducer.setInteractionEnabled(action.enabled)
            }

            is AutoflyScreenAction.Camera.ThermalSpot -> {
                videoReducer.thermalSpotAt(action.xPercent, action.yPercent)
            }

            is AutoflyScreenAction.Camera.ThermalRegion -> {
                videoReducer.thermalRegion(action.left, action.top, action.right, action.bottom)
            }

            AutoflyScreenAction.Camera.ToggleAeLock -> topRightPanelReducer.toggleAeLock()

            AutoflyScreenAction.Camera.CycleFocusMode -> topRightPanelReducer.cycleFocusMode()

            is AutoflyScreenAction.Camera.SetManualFocusPercent -> topRightPanelReducer.setManualFocusPercent(action.percent)

            is AutoflyScreenAction.Camera.SetExposureMode -> topRightPanelReducer.setExposureMode(action.mode)

            is AutoflyScreenAction.Camera.SetIsoIndex -> topRightPanelReducer.setIsoIndex(action.index)

            is AutoflyScreenAction.Camera.SetApertureIndex -> topRightPanelReducer.setApertureIndex(action.index)

            is AutoflyScreenAction.Camera.SetShutterIndex -> topRightPanelReducer.setShutterIndex(action.index)

            AutoflyScreenAction.Camera.CviPanelOpened -> {
                // No-op: the action is only tracked below.
            }

            is AutoflyScreenAction.Camera.SetStorageLens -> {
                topRightPanelReducer.setStorageLens(action.source, action.isOn)
            }

            is AutoflyScreenAction.Camera.ZoomStep -> zoomReducer.zoomStep(action.delta)

            AutoflyScreenAction.Camera.ToggleZoomPipLink -> zoomReducer.toggleZoomPipLink()

            is AutoflyScreenAction.Camera.ZoomRatio -> zoomReducer.setZoomRatio(action.ratio)

            AutoflyScreenAction.Camera.ToggleThermalPip -> topRightPanelReducer.toggleThermalPip()

            AutoflyScreenAction.Camera.ToggleThermalPalettePanel -> {
                // The overlay flag is flipped synchronously through updateState, so the tracking
                // step that follows reads the new visibility.
                updateState { copy(overlays = overlays.copy(
                    isThermalPaletteVisible = !overlays.isThermalPaletteVisible,
                )) }
            }

            AutoflyScreenAction.Camera.DismissThermalPalettePanel -> {
                updateState { copy(overlays = overlays.copy(
                    isThermalPaletteVisible = false,
                )) }
            }

            is AutoflyScreenAction.Camera.SelectThermalPalette -> thermalPaletteReducer.selectPalette(action.palette)

            AutoflyScreenAction.Camera.ToggleThermalIsotherm -> thermalPaletteReducer.toggleIsotherm()

            is AutoflyScreenAction.Camera.SetThermalIsothermRange -> thermalPaletteReducer.setIsothermRange(action.from, action.to)

            is AutoflyScreenAction.Camera.SetOverlayEnabled -> topRightPanelReducer.setOverlayEnabled(action.enabled)

            is AutoflyScreenAction.Camera.SetOverlayPosition -> topRightPanelReducer.setOverlayPosition(action.position)

            is AutoflyScreenAction.Camera.SetOverlayThickness -> topRightPanelReducer.setOverlayThickness(action.thickness)

            is AutoflyScreenAction.Camera.SetOverlaySize -> topRightPanelReducer.setOverlaySize(action.size)

            is AutoflyScreenAction.Camera.SetOverlayColor -> topRightPanelReducer.setOverlayColor(action.color)

            is AutoflyScreenAction.Camera.SetSpotlightDrawArmed -> {
                leftPanelReducer.setSpotlightDrawArmed(action.armed)
            }

            AutoflyScreenAction.Camera.CancelSpotlightDraw -> {
                leftPanelReducer.setSpotlightDrawArmed(false)
            }

            is AutoflyScreenAction.Camera.StartSpotlightWithRect -> {
                leftPanelReducer.setSpotlightDrawArmed(false)
                // The spotlight draw mode is disarmed before starting. With no spotlight manager
                // the rectangle is dropped, and tracking also skips the start event.
                spotlightManager?.let { manager ->
                    viewModelScope.launch { manager.startWithRectSuspend(rect = action.rect) }
                }
            }

            is AutoflyScreenAction.Camera.ToggleAutoSensing -> {
                intelligentFlightManager?.toggleAutoSensing(action.enabled)
            }

            is AutoflyScreenAction.Camera.SelectAutoSensingTarget -> {
                intelligentFlightManager?.selectAutoSensingTarget(action.missionType, action.index)
            }
        }
        // Runs for every camera action, including those with no telemetry, which end in the Unit
        // branch.
        trackCameraAction(action)
    }

    private fun trackCameraAction(action: AutoflyScreenAction.Camera) {
        // The top-right state is read once, so each event in this call uses one consistent
        // snapshot of exposure, focus and storage-lens values.
        val tr = state.value.topRight
        val ex = tr.exposure

        when (action) {
            is AutoflyScreenAction.Camera.TapFocusMeter -> {
                // Taps are grouped under one key, and coalesce passes the grouped count to the
                // callback as tapCount.
                eventDebouncer.coalesce("camera.tap_focus") { count ->
                    eventsManager.provideEvent(AutoflyEvent.CameraTapFocusUsed(tapCount = count))
                }
                return
            }

            is AutoflyScreenAction.Camera.SetEv -> {
                // getOrNull gives a null label for an index outside the mirrored EV labels instead
                // of throwing.
                trackExposureValue("ev", ex.ev.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetIsoIndex -> {
                trackExposureValue("iso", ex.iso.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetApertureIndex -> {
                trackExposureValue("aperture", ex.aperture.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetShutterIndex -> {
                trackExposureValue("shutter", ex.shutter.labels.getOrNull(action.index))
                return
            }

            is AutoflyScreenAction.Camera.SetExposureMode -> {
                eventsManager.provideEvent(AutoflyEvent.CameraExposureModeChanged(mode = action.mode.name))
                return
            }

            AutoflyScreenAction.Camera.ToggleAeLock -> {
                // Reports the negation of the mirrored isAeLocked value as the new lock state.
                eventsManager.provideEvent(AutoflyEvent.CameraAeLockToggled(locked = !tr.isAeLocked))
                return
            }

            AutoflyScreenAction.Camera.CycleFocusMode -> {
                // nextFocusMode works out the mode the cycle leads to from the mirrored current
                // mode and AFC support, so the reported mode is the one after the tap.
                eventsManager.provideEvent(
                    AutoflyEvent.CameraFocusModeChanged(
                        mode = TopRightPanelReducer.nextFocusMode(
                            current = tr.focusMode,
                            afcSupported = tr.afcSupported
                        ).name,
                        afcSupported = tr.afcSupported
                    )
                )
                return
            }

            is AutoflyScreenAction.Camera.SetManualFocusPercent -> {
                // Debounce drag-based manual focus updates.
                eventDebouncer.debounce("camera.manual_focus") {
                    eventsManager.provideEvent(AutoflyEvent.CameraManualFocusAdjusted(percent = action.percent))
                }
                return
            }

            is AutoflyScreenAction.Camera.SetZoom -> {
                trackZoom(action.ratio, "pinch")
                return
            }

            is AutoflyScreenAction.Camera.ZoomRatio -> {
                trackZoom(action.ratio, "slider")
                return
            }

            is AutoflyScreenAction.Camera.ZoomStep -> {
                // Step buttons carry no ratio; report the gear the step leads to, by the reducer's
                // zoomStep rule.
                val zoom = zoomFlow.value
                // For example, with gears [1, 2, 4, 8] and current 2, a positive delta reports 4.
                // At current 8 no gear is larger, so it reports maxZoom. A negative delta at
                // current 1 reports minZoom, and a zero delta reports the current zoom.
                val finalRatio = when {
                    action.delta == 0f -> zoom.currentZoom
                    action.delta > 0f -> zoom.gears.firstOrNull { it > zoom.currentZoom } ?: zoom.maxZoom
                    else -> zoom.gears.lastOrNull { it < zoom.currentZoom } ?: zoom.minZoom
                }
                trackZoom(finalRatio, "step_button")
                return
            }

            AutoflyScreenAction.Camera.CviPanelOpened -> {
                eventsManager.provideEvent(
                    AutoflyEvent.CameraCviPanelOpened(
                        currentLens = tr.storageLens.currentLens?.name,
                        currentLensNotCaptured = tr.storageLens.currentLensNotCaptured
                    )
                )
                return
            }

            is AutoflyScreenAction.Camera.SetStorageLens -> {
                // "on" indicates whether this toggle action enabled the lens.
                val selectedAfter = (if (action.isOn) (tr.storageLens.selected + action.source) else (tr.storageLens.selected - action.source))
                    .distinct()
                    .size

                // For example, with A and B already selected, turning B on gives A, B, B, which
                // distinct reduces to 2. Turning C off when it was not selected leaves the count
                // at 2.
                eventsManager.provideEvent(
                    AutoflyEvent.CameraCviLensToggled(
                        lens = action.source.name,
                        enabled = action.isOn,
                        selectedCount = selectedAfter
                    )
                )
                return
            }

            AutoflyScreenAction.Camera.ToggleThermalPip -> {
                eventsManager.provideEvent(AutoflyEvent.ThermalPipToggled)
                return
            }

            // handleCamera has already flipped isThermalPaletteVisible synchronously, so the
            // opened event is sent only when this tap made the panel visible.
            AutoflyScreenAction.Camera.ToggleThermalPalettePanel -> {
                // Log only when the panel is now visible.
                if (state.value.overlays.isThermalPaletteVisible) {
                    eventsManager.provideEvent(AutoflyEvent.ThermalPalettePanelOpened)
                }
                return
            }

            is AutoflyScreenAction.Camera.SelectThermalPalette -> {
                eventsManager.provideEvent(AutoflyEvent.ThermalPaletteSelected(palette = action.palette.name))
                return
            }

            AutoflyScreenAction.Camera.ToggleThermalIsotherm -> {
                // Reports the negation of the mirrored isothermEnabled value as the new isotherm
                // state.
                eventsManager.provideEvent(AutoflyEvent.ThermalIsothermToggled(enabled = !state.value.thermalPalette.isothermEnabled))
                return
            }

            is AutoflyScreenAction.Camera.SetThermalIsothermRange -> {
                eventDebouncer.debounce("thermal.isotherm_range") {
                    eventsManager.provideEvent(AutoflyEvent.ThermalIsothermRangeChanged(from = action.from, to = action.to))
                }
                return
            }

            is AutoflyScreenAction.Camera.ThermalSpot -> {
                eventDebouncer.coalesce("thermal.spot") { count ->
                    eventsManager.provideEvent(AutoflyEvent.ThermalSpotMeasured(tapCount = count))
                }
                return
            }

            is AutoflyScreenAction.Camera.ThermalRegion -> {
                // Report an estimated selected area in percentage.
                val w = (action.right - action.left)
                // The coordinates are fractions of the frame, so for left 0.2, right 0.6, top 0.1
                // and bottom 0.6 the area is 0.4 × 0.5 × 100 = 20.0. A negative width or height
                // clamps to 0, and anything above 100 clamps to 100.
                val h = (action.bottom - action.top)
                val areaPct = (w * h * 100.0).coerceIn(0.0, 100.0)
                eventsManager.provideEvent(AutoflyEvent.ThermalRegionMeasured(areaPct = areaPct))
                return
            }

            AutoflyScreenAction.Camera.CancelSpotlightDraw -> {
                eventsManager.provideEvent(AutoflyEvent.SpotlightDrawCanceled)
                return
            }

            is AutoflyScreenAction.Camera.StartSpotlightWithRect -> {
                // Report only when a spotlight manager is available.
                spotlightManager ?: return

                val r = action.rect
                // Uses the same fraction-to-percent rule as the thermal region. For example, a 0.5
                // × 0.5 rectangle reports 25.0.
                val selectedAreaPct = ((r.right - r.left) * (r.bottom - r.top) * 100.0).coerceIn(0.0, 100.0)

                eventsManager.provideEvent(
                    AutoflyEvent.SpotlightMissionStarted(
                        source = "draw_rect",
                        targetType = "RECT",
                        rectAreaPct = selectedAreaPct,
                        subjectType = null,
                    )
                )

                // Recorded after the start event, so later spotlight tracking can tell that this
                // start has already been reported.
                spotlightStartReportedAt = System.currentTimeMillis()
                return
            }

            is AutoflyScreenAction.Camera.ToggleAutoSensing -> {
                eventsManager.provideEvent(AutoflyEvent.AutoSensingToggled(enabled = action.enabled))
                return
            }

            is AutoflyScreenAction.Camera.SelectAutoSensingTarget -> {
                // A snapshot of the current targets. An index outside it reports a null
                // subjectType while still giving the index and the list size.
                val targets = autoSensingTargetsFlow.value
                eventsManager.provideEvent(
                    AutoflyEvent.AutoSensingTargetSelected(
                        subjectType = targets.getOrNull(action.index)?.type?.name,
                        missionType = action.missionType.name,
                        targetIndex = action.index,
                        targetCount = targets.size,
                    )
                )
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayEnabled -> {
                eventsManager.provideEvent(AutoflyEvent.OverlayGuidesToggled(enabled = action.enabled))
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayPosition -> {
                trackOverlayGuide("pattern", action.position.toString())
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayThickness -> {
                trackOverlayGuide("thickness", action.thickness.toString())
                return
            }

            is AutoflyScreenAction.Camera.SetOverlaySize -> {
                trackOverlayGuide("size", action.size.toString())
                return
            }

            is AutoflyScreenAction.Camera.SetOverlayColor -> {
                trackOverlayGuide("color", action.color.toString())
                return
            }

            // High-frequency or non-telemetry actions.
            is AutoflyScreenAction.Camera.SetSpotlightDrawArmed,
            AutoflyScreenAction.Camera.GimbalStart,
            is AutoflyScreenAction.Camera.GimbalRotate,
            AutoflyScreenAction.Camera.GimbalStop,
            is AutoflyScreenAction.Camera.SetInteractionEnabled,
            AutoflyScreenAction.Camera.ToggleZoomPipLink,
            AutoflyScreenAction.Camera.DismissThermalPalettePanel -> Unit
        }
    }

    // Each exposure parameter has its own debounce key, so ISO changes do not cancel a pending
    // aperture event. The exposure mode is read when the debounced block runs, not when the value
    // changed.
    private fun trackExposureValue(parameter: String, valueLabel: String?) {
        eventDebouncer.debounce("camera.exposure_value.$parameter") {
            eventsManager.provideEvent(
                AutoflyEvent.CameraExposureValueChanged(
                    parameter = parameter,
                    valueLabel = valueLabel,
                    exposureMode = state.value.topRight.exposure.mode.name
                )
            )
        }
    }

    // All three zoom methods share one key, so pinch, slider and step changes are debounced
    // together rather than separately.
    private fun trackZoom(ratio: Float, method: String) {
        eventDebouncer.debounce("camera.zoom") {
            eventsManager.provideEvent(AutoflyEvent.CameraZoomChanged(ratio = ratio, method = method))
        }
    }

    // Lists the photo modes that shoot more than one frame per capture. trackLayoutAction reports
    // a capture in these modes only when continuous shooting is not already running.
    private fun AutoflyCameraMode.isContinuousPhotoMode(): Boolean {
        return this in setOf(
            AutoflyCameraMode.SHOOT_PHOTO_AEB,
            AutoflyCameraMode.SHOOT_PHOTO_BURST,
            AutoflyCameraMode.SHOOT_PHOTO_INTERVAL,
            AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT,
            AutoflyCameraMode.SHOOT_PHOTO_PANORAMA,
        )
    }

    // One debounce key per setting, so changing colour and thickness in quick succession can
    // report both settings.
    private fun trackOverlayGuide(setting: String, value: String) {
        eventDebouncer.debounce("overlay.guide.$setting") {
            eventsManager.provideEvent(AutoflyEvent.OverlayGuidesConfigured(setting = setting, value = value))
        }
    }

    // MutableStateFlow.update may run transform more than once under contention, so transforms
    // passed here must only copy state and have no side effects.
    private inline fun updateState(transform: AutoflyScreenState.() -> AutoflyScreenState) {
        _state.update(transform)
    }

    // The trySend result is ignored. With DROP_OLDEST a full buffer never rejects the new event,
    // and an older pending event is discarded instead.
    internal fun emitEvent(event: AutoflyScreenEvent) {
        _events.trySend(event)
    }

    // ==================== Private handlers ====================

    private fun handleLayout(action: AutoflyScreenAction.Layout) {
        // Handles each layout action, then always calls trackLayoutAction, which reads the state
        // after the handler has run.
        when (action) {
            AutoflyScreenAction.Layout.CloseMissions -> {
                // no state change
            }

            // Opening missions disarms spotlight drawing and turns auto-sensing off, so neither
            // stays active over the mission panel. ClickMap does the same.
            AutoflyScreenAction.Layout.OpenMissions -> {
                // Mission panel open: disarm spotlight drawing and turn off auto-sensing
                leftPanelReducer.setSpotlightDrawArmed(false)
                intelligentFlightManager?.toggleAutoSensing(false)
            }

            AutoflyScreenAction.Layout.CaptureClick -> {
                rightPanelReducer.onCaptureClick()
            }

            AutoflyScreenAction.Layout.PhotoVideoSwitchClick -> {
                rightPanelReducer.onPhotoVideoSwitchClick()
            }

            AutoflyScreenAction.Layout.CaptureWarningClick -> {
                // no state change
            }

            AutoflyScreenAction.Layout.ToggleFullscreen -> {
                this@AutoflyDroneViewModel.uiManager.toggleFullscreenMode()
            }

            AutoflyScreenAction.Layout.DisableFullscreen -> { /* no state change */ }

            AutoflyScreenAction.Layout.AirSenseClick -> {
                // Cancelling the auto-check job first keeps an automatic AirSense popup from also
                // appearing after the user opens the info.
                airSendCheckJob.cancelCoroutine()
                emitEvent(AutoflyScreenEvent.Layout.ShowAirSenseInfo(state.value.topPanel.airSense))
            }

            AutoflyScreenAction.Layout.AirSenseNeverShowAutoPopup -> {
                // The preference is written in the background, and a failure is only logged, so
                // the popup can appear again if the write fails.
                defaultCoroutineScope.launch {
                    try {
                        dataStoreRepository.setBoolean(
                            "air_sense_show_auto_popup",
                            false,
                        )
                    } catch (e: Throwable) {
                        Timber.tag(TAG).e(e, "Failed to update AirSense auto-popup preference")
                    }
                }
            }

            AutoflyScreenAction.Layout.GpsSignalClick -> {
                emitEvent(AutoflyScreenEvent.Layout.ShowGpsSignalInfo(state.value.topPanel.gps))
            }

            is AutoflyScreenAction.Layout.SetRtkEnabled -> {
                eventsManager.provideEvent(AutoflyEvent.RtkSettingsChanged(action.enabled))
                topPanelReducer.setRtkEnabled(action.enabled)
            }

            AutoflyScreenAction.Layout.BatteryClick -> {
                emitEvent(
                    AutoflyScreenEvent.Layout.ShowBatteryInfo(
                        state = state.value.topPanel.battery,
                        remainingFlightTime = state.value.topPanel.remainingFlightTime,
                    ),
                )
            }

            AutoflyScreenAction.Layout.IotClick -> {
                emitEvent(
                    AutoflyScreenEvent.Layout.ShowIotInfo(state.value.topPanel.iotState),
                )
            }

            is AutoflyScreenAction.Layout.SnoozeHealthMessage -> {
                // The new code list is built from the mirrored health state and saved
                // comma-joined; for example, codes a and b are stored as "a,b". This handler
                // writes only the stored string and does not touch _state.
                val newSnoozed = state.value.topPanel.deviceHealthState.snoozedCodes + action.key
                defaultCoroutineScope.launch {
                    try {
                        dataStoreRepository.setString(
                            "snoozed_health_message_codes",
                            newSnoozed.joinToString(","),
                        )
                    } catch (e: Throwable) {
                        Timber.tag(TAG).e(e, "Failed to save snoozed health codes")
                    }
                }
            }

            is AutoflyScreenAction.Layout.UnsnoozeHealthMessage -> {
                // Removing a key that is not in the list leaves it unchanged, and the same string
                // is written again.
                val newSnoozed = state.value.topPanel.deviceHealthState.snoozedCodes - action.key
                defaultCoroutineScope.launch {
                    try {
                        dataStoreRepository.setString(
                            "snoozed_health_message_codes",
                            newSnoozed.joinToString(","),
                        )
                    } catch (e: Throwable) {
                        Timber.tag(TAG).e(e, "Failed to save snoozed health codes")
                    }
                }
            }

            AutoflyScreenAction.Layout.DeviceHealthClick -> {
                emitEvent(AutoflyScreenEvent.Layout.ShowDeviceHealthMessages)
            }

            AutoflyScreenAction.Layout.ToggleStreetView -> toggleStreetView("layout")

            AutoflyScreenAction.Layout.CameraSettingsClick -> {
                // UI shows the popup; nothing to do in reducer.
                emitEvent(AutoflyScreenEvent.Layout.ShowCameraSettingsPopup)
            }

            // A map tap cancels drawing mode and auto-sensing, matching the OpenMissions branch.
            AutoflyScreenAction.Layout.ClickMap -> {
                leftPanelReducer.setSpotlightDrawArmed(false)
                intelligentFlightManager?.toggleAutoSensing(false)
            }

            AutoflyScreenAction.Layout.BackPressed -> { // no state change
            }
        }
        trackLayoutAction(action)
    }

    private fun trackLayoutAction(action: AutoflyScreenAction.Layout) {
        when (action) {
            AutoflyScreenAction.Layout.CaptureClick -> {
                // Checked in order. A photo in SHOOT_PHOTO mode when not busy counts as a capture.
                // Recording in progress means the tap stops the video, and RECORD_VIDEO while idle
                // means it starts one. A continuous photo mode counts only when it is not already
                // shooting.
                val controls = state.value.rightPanelState.cameraControls
                val cameraModel = state.value.topRight.storageLens.currentLens?.name
                val mode = controls.cameraMode
                val captureState = controls.captureState

                if (mode == AutoflyCameraMode.SHOOT_PHOTO &&
                    captureState !is CaptureState.PhotoBusy
                ) {
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraPhotoCaptured(
                            cameraMode = mode.name,
                            lens = cameraModel,
                        ),
                    )
                } else if (captureState is CaptureState.VideoRecording) {
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraVideoRecordingStopped(lens = cameraModel),
                    )
                } else if (mode == AutoflyCameraMode.RECORD_VIDEO &&
                    captureState is CaptureState.VideoIdle
                ) {
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraVideoRecordingStarted(lens = cameraModel),
                    )
                } else if (mode.isContinuousPhotoMode() && !controls.isContinuousShooting) {
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraPhotoCaptured(
                            cameraMode = mode.name,
                            lens = cameraModel,
                        ),
                    )
                }
            }
            AutoflyScreenAction.Layout.PhotoVideoSwitchClick -> {
                val controls = state.value.rightPanelState.cameraControls
                val captureState = controls.captureState

                // No switch is reported while recording or busy. Otherwise the new mode is
                // inferred from the current one: RECORD_VIDEO switches to photo, and every other
                // mode switches to video.
                if (captureState !is CaptureState.VideoRecording &&
                    captureState !is CaptureState.PhotoBusy
                ) {
                    val newMode = if (controls.cameraMode == AutoflyCameraMode.RECORD_VIDEO) {
                        "photo"
                    } else {
                        "video"
                    }
                    eventsManager.provideEvent(AutoflyEvent.CameraModeSwitched(newMode))
                }
            }
            AutoflyScreenAction.Layout.CameraSettingsClick -> {
                eventsManager.provideEvent(AutoflyEvent.CameraSettingsPanelOpened)
            }
            else -> { // do nothing
            }
        }
    }

    private fun handleLeftPanel(action: AutoflyScreenAction.LeftPanel) {
        when (action) {
            is AutoflyScreenAction.LeftPanel.SetHidden -> {
                // The reducer is updated at once and the flag is saved in the background.
                // restoreLeftPanelHidden reads it on the next fragment create.
                leftPanelReducer.setHidden(action.hidden)
                viewModelScope
                    .launch(CoroutineExceptionHandler { _, throwable ->
                        Timber.tag(TAG).e(throwable)
                    }) {
                        dataStoreRepository.setBoolean("left_panel_hidden", action.hidden)
                    }
            }

            is AutoflyScreenAction.LeftPanel.ButtonClick -> {
                // Tracked before the action runs, so wasEnabled and wasActive describe the button
                // as it was when tapped.
                trackLeftPanelButton(action.button)
                when (action.button) {
                    LeftPanelButtonId.AI -> {
                        // The new auto-sensing value is the opposite of the current
                        // intelligent-flight state. With no manager, this does nothing beyond the
                        // tracked tap.
                        val enable = !intelligentFlightStateFlow.value.isAutoSensingActive
                        intelligentFlightManager?.toggleAutoSensing(enable)
                    }
                    LeftPanelButtonId.STREET_VIEW -> toggleStreetView(source = "left_panel")
                    LeftPanelButtonId.CONDUCTOR_TRACKER -> toggleConductorTracker()
                    LeftPanelButtonId.FULLSCREEN -> uiManager.toggleFullscreenMode()
                    LeftPanelButtonId.MEGAPHONE -> emitEvent(AutoflyScreenEvent.LeftPanel.ToggleMegaphone)
                    LeftPanelButtonId.CUSTOM_COMMENT -> emitEvent(AutoflyScreenEvent.LeftPanel.ShowCustomCommentInput)
                    LeftPanelButtonId.FLY_TO -> Unit
                    LeftPanelButtonId.RESUME_TASK -> emitEvent(AutoflyScreenEvent.LeftPanel.ShowContinueTask)
                    LeftPanelButtonId.PIN_AIRCRAFT -> {
                        eventsManager.provideEvent(AutoflyEvent.PoiPinSet(source = "aircraft"))
                        intelligentFlightManager?.setPinToAircraftLocation()
                    }
                    LeftPanelButtonId.PIN_LRF -> {
                        // Without a laser manager or a target location the branch returns before
                        // any pin event. The distance may still be null and is reported as such.
                        val targetLocation = laserManager?.laserInfo?.targetLocation ?: return
                        eventsManager.provideEvent(AutoflyEvent.PoiPinSet(source = "lrf"))
                        val targetDistanceMeters = laserManager?.laserInfo?.targetDistance?.toDouble()
                        eventsManager.provideEvent(
                            AutoflyEvent.LrfTargetPinned(
                                distanceM = targetDistanceMeters,
                                hasTargetLocation = true,
                            )
                        )
                        intelligentFlightManager?.setPinToLocation(targetLocation)
                    }
                    LeftPanelButtonId.POI -> {
                        intelligentFlightManager?.let { intelligentManager ->
                            if (intelligentManager.poiManager.state.isExecuting) {
                                poiStopRequestedAt = System.currentTimeMillis()
                            }

                            val target = intelligentManager.state.pins.pins.firstOrNull()
                            intelligentManager.poiManager.startOrStopPOIMission(target)
                        }
                    }
                    LeftPanelButtonId.SPOTLIGHT -> {
                        intelligentFlightManager?.spotlightManager?.let { manager ->
                            if (manager.state.isExecuting) {
                                spotlightStopRequestedAt = System.currentTimeMillis()
                            }
                            manager.startOrStop()
                        }
                    }
                    LeftPanelButtonId.DRAW_RECT -> {
                        // Only the toggle that arms drawing is reported; the flow is read right
                        // after the toggle to decide.
                        leftPanelReducer.toggleSpotlightDrawArmed()
                        if (leftPanelReducer.spotlightDrawArmedFlow.value == true) {
                            eventsManager.provideEvent(AutoflyEvent.SpotlightDrawArmed(source = "left_panel"))
                        }
                    }
                }
            }
        }
    }

    private fun restoreLeftPanelHidden() {
        viewModelScope
            .launch(CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable)
            }) {
                val reducer = leftPanelReducer
                // A missing stored value falls back to false, so the panel shows on first use.
                val hidden = dataStoreRepository.getBoolean("left_panel_hidden") ?: false
                reducer.setHidden(hidden)
            }
    }

    private fun trackLeftPanelButton(button: LeftPanelButtonId) {
        // The button is looked up in the mirrored panel groups. A button not found reports null
        // for both flags.
        val allButtons = state.value.leftPanel.groups.flatMap { it.buttons }
        val info = allButtons.firstOrNull { it.id == button }
        eventsManager.provideEvent(
            AutoflyEvent.LeftPanelButtonTapped(
                buttonId = button.name,
                wasEnabled = info?.enabled,
                wasActive = info?.active,
            )
        )
    }

    private fun toggleStreetView(source: String) {
        // A null isStreetViewOn counts as off, so the first toggle turns street view on. The event
        // is sent before the settings are saved in the background, and a save failure is only
        // logged.
        val currentUIState = uiManager.uiState.screenUIState
        val newUIState =
            currentUIState.copy(
                streetViewState = currentUIState.streetViewState.copy(
                    isStreetViewOn = currentUIState.streetViewState.isStreetViewOn != true
                )
            )
        val isStreetViewOn = newUIState.streetViewState.isStreetViewOn == true
        eventsManager.provideEvent(
            AutoflyEvent.StreetViewToggled(
                enabled = isStreetViewOn,
                isFlying = state.value.topPanel.isFlying,
                source = source,
            )
        )
        defaultCoroutineScope.launch {
            runCatching {
                userConfigManager.updateUiSettings(autoflyScreenUIState = newUIState)
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "Failed to toggle street view")
            }
        }
    }

    // Turning off stops the autopilot with reason USER before stopping the tracker. Turning on
    // starts the tracker before arming the executor.
    private fun toggleConductorTracker() {
        if (conductorTrackerManager.isTracking.value == true) {
            conductorAutopilotExecutor.stop(ConductorAutopilotStopReason.USER)
            conductorTrackerManager.stop()
        } else {
            conductorTrackerManager.start()
            conductorAutopilotExecutor.arm()
        }
    }

    private fun handleMission(action: AutoflyScreenAction.Mission) {
        Timber.tag(TAG).d("TODO mission action: %s", action)
    }

    private fun handleFlight(action: AutoflyScreenAction.Flight) {
        when (action) {
            // Only landing confirmation and cancellation are handled here, both through the right
            // panel reducer.
            AutoflyScreenAction.Flight.ConfirmLanding -> rightPanelReducer.onLandingConfirmClick()
            AutoflyScreenAction.Flight.CancelLand -> rightPanelReducer.onLandingCancelClick()
            else -> Timber.tag(TAG).d("TODO flight action: %s", action)
        }
    }

    private fun handleRemote(action: AutoflyScreenAction.Remote) {
        Timber.tag(TAG).d("TODO remote action: %s", action)
    }

    private fun handleMedia(action: AutoflyScreenAction.Media) {
        Timber.tag(TAG).d("TODO media action: %s", action)
    }

    private fun handleConfirm(action: AutoflyScreenAction.Confirm) {
        Timber.tag(TAG).d("TODO confirm action: %s", action)
    }

    private fun setHomeLocationIfNeed() {
        // The home point is updated only while the product is initialised and not flying. Under
        // autostart, each pass of the loop also sets the failsafe action to GO_HOME.
        if (djiManager.isProductInit() && djiManager.isFlying().isFlying != true) {
            goHomeManager.setHomeLocationCurrentAircraftLocation {isSuccess ->
                if (isSuccess && !homePointAudioPlayed){
                    audioUtil?.playAudio(R.raw.home_point_updated)
                    homePointAudioPlayed = true
                }
            }
            if (CoreConfig.isAutostart) {
                defaultCoroutineScope.launch {
                    djiManager.setFailsafeAction(AutoflyFailsafeAction.GO_HOME)
                }
            }
        }
    }

    // The event is sent first. With no current location the user sees an error toast and nothing
    // is set; on success a sound plays and a confirmation toast is shown.
    fun setHomeLocationCurrentRCLocation() {
        eventsManager.provideEvent(
            AutoflyEvent.MapHomePointSet("rc_location")
        )
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val location = locationProvider.currentLocation
            if (location == null) {
                toastUtils.showToast(R.string.error_happened)
                return@launch
            }
            goHomeManager.setHomeLocationCurrentRCLocation(location) { isSuccess ->
                if (isSuccess) {
                    audioUtil?.playAudio(R.raw.home_point_updated)
                    toastUtils.showToast(R.string.home_location_updated)
                }
            }
        }
    }

    // Releases the manager listeners through onDestroy before the base class clears the ViewModel.
    override fun onCleared() {
        this.onDestroy()
        super.onCleared()
    }

    // Combines the auto download setting with the auto upload config; null when neither is on.
    private suspend fun getLandSyncMode(): SyncMode? {
        // A missing preference counts as off. Download only gives DOWNLOAD, upload only gives
        // UPLOAD, both give ALL, and neither gives null.
        val downloadEnable = dataStoreRepository.getBoolean("media_auto_download") ?: false
        val uploadEnabled = userConfigManager.isAutoUploadMedia
        return when {
            !downloadEnable && !uploadEnabled -> null
            downloadEnable == true && uploadEnabled -> SyncMode.ALL
            downloadEnable == true -> SyncMode.DOWNLOAD
            else -> SyncMode.UPLOAD
        }
    }

    private fun setDefaultMaxAltitudeIfNotSet() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val isSet = dataStoreRepository.getBoolean("default_max_altitude_set") ?: false
            // Nothing is done when the product is not initialised or the stored flag is already
            // set. The flag is stored only after setMaxAltitude succeeds, so a failed or skipped
            // attempt is retried on the next fragment create.
            if (!djiManager.isProductInit() || isSet) return@launch
            // The default limit of 120f is applied once per installation through the stored flag.
            val result = djiManager.setMaxAltitude(120f)
            if (result) {
                dataStoreRepository.setBoolean(
                    "default_max_altitude_set",
                    true
                )
            }
        }
    }

    private fun startMediaModeRetryFlow() {
        // Stops any previous loop first. With no sync manager, the method returns after that and
        // no loop runs.
        stopMediaModeRetryFlow()
        val syncManager = sdkSyncManager ?: return
        resetModeRetryJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            // MediaModeRetryFlow runs inside this job's coroutine scope, so onPause and the next
            // start end it by cancelling resetModeRetryJob.
            MediaModeRetryFlow(syncManager, this@AutoflyDroneViewModel)(this)
        }
    }

    // Turns any failure except cancellation into false, so a retry loop can keep going after an
    // SDK error while still stopping when its job is cancelled.
    internal suspend fun resetMediaModeOrFalse(sync: AutoflySyncSDKManager<*>): Boolean {
        return try {
            sync.resetMediaMode()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.tag(TAG).w(e, "startMediaModeRetryFlow: reset media mode failed")
            false
        }
    }

    private fun stopMediaModeRetryFlow() {
        Timber.tag(TAG).d("stopMediaModeRetryFlow: Stopping media mode retry flow")
        resetModeRetryJob.cancelCoroutine()
        resetModeRetryJob = null
    }

    /** Camera + Lens */

    /**
     * Advances through available lenses in a wrap-around cycle. UNKNOWN entries are filtered.
     * If the current lens is not among them, the first lens is selected.
     */
    fun onLensSwitchClick() {
        // For example, with lenses [A, B, C], current B switches to C and current C wraps to A. A
        // current lens not in the list gives index -1, takeIf turns that into null, and the switch
        // goes to A. With one lens or none, nothing happens.
        val lenses = cameraContract.availableLenses?.filter { it != AutoflyCameraVideoStreamSource.UNKNOWN } ?: emptyList()
        if (lenses.size <= 1) return
        val nextIndex = lenses.indexOf(cameraContract.currentLens).takeIf { it >= 0 }?.let { (it + 1) % lenses.size } ?: 0
        val nextSource = lenses[nextIndex]
        defaultCoroutineScope.launch {
            runCatching { executorContract.setVideoStreamSource(nextSource) }
                .onFailure { Timber.tag(TAG).e(it, "Lens switch failed") }
        }
    }

    /** Sets the active lens source. UNKNOWN sources are silently ignored. */
    fun setLens(source: AutoflyCameraVideoStreamSource) {
        if (source == AutoflyCameraVideoStreamSource.UNKNOWN) return
        defaultCoroutineScope.launch {
            runCatching { executorContract.setVideoStreamSource(source) }
                .onFailure { Timber.tag(TAG).e(it, "Set lens failed") }
        }
    }

    // Uses the same next-lens rule as onLensSwitchClick. With fewer than two usable lenses the
    // control is hidden. When the current lens is null or UNKNOWN, cameraName is empty while the
    // next lens label is still filled in.
    internal fun buildLensControl(
        lenses: List<AutoflyCameraVideoStreamSource>?,
        current: AutoflyCameraVideoStreamSource?,
        labelVisible: Boolean
    ): LensControlState {
        val available = lenses?.filter { it != AutoflyCameraVideoStreamSource.UNKNOWN } ?: emptyList()
        if (available.size <= 1) return LensControlState(false)
        val cameraName = current?.takeIf { it != AutoflyCameraVideoStreamSource.UNKNOWN }?.let { context.getString(it.visibleNameRes()) } ?: ""
        val nextIndex = available.indexOf(current).takeIf { it >= 0 }?.let { (it + 1) % available.size } ?: 0
        val nextSource = available[nextIndex]
        val nextLabel = context.getString(nextSource.visibleNameRes())
        return LensControlState(true, cameraName, nextLabel, nextSource, labelVisible)
    }

    /** Mission */

    /** Builds the mission button state. */
    internal fun buildMissionButtonState(
        missionStatus: MissionStatus,
        flightTask: FlightTask?,
        missionUiState: MissionUIState,
        isCompany: Boolean,
        uiState: AutoflyUIState
    ): MissionButtonState {
        // The labels show only in the normal, non-fullscreen map view.
        val isMapView = isNormal(uiState) && !uiState.isFullscreen
        val inProgress = missionUiState.flightPathState.inProgress

        // Name priority: the selected flight task title, then the selected mission's name, then a
        // generic label chosen by isCompany.
        val effectiveMissionName = when {
            flightTask != null -> flightTask.title.orEmpty()
            missionStatus.isMissionSelected -> missionStatus.getMissionName()
            else -> context.getString(if (isCompany) R.string.flight_tasks else R.string.missions)
        }
        // A started mission or an in-progress flight path shows the play/pause icon. Anything else
        // shows the not-started icon.
        val effectiveMissionIcon = if (missionStatus.isStarted || inProgress) {
            R.drawable.ic_play_pause
        } else {
            R.drawable.ic_not_started_24
        }
        // In progress takes precedence over paused. For example, a paused mission whose flight
        // path is still marked in progress shows green, not orange.
        val effectiveMissionIconColor = if (missionStatus.isInProgress() || inProgress) {
            R.color.autofly_green
        } else if (missionStatus.isPaused) {
            R.color.orange
        } else {
            R.color.white
        }
        val statusLabel: String?
        val statusLabelColor: Int
        val statusLabelIconColor: Int?
        val isFlightPathWarning: Boolean
        // A selected flight path that has not started yet takes precedence over the mission status
        if (missionUiState.flightPathState.selectedFlightPath != null && !inProgress) {
            statusLabel = context.getString(R.string.flight_path_not_started)
            statusLabelColor = R.color.white
            statusLabelIconColor = R.color.autofly_red
            isFlightPathWarning = true
        } else {
            statusLabelIconColor = null
            statusLabel = when {
                missionUiState.isRestartingMission -> context.getString(R.string.restarting_mission)
                inProgress -> context.getString(R.string.in_progress)
                missionStatus.isMissionSelected -> context.getString(missionStatus.statusTextRes())
                else -> null
            }
            statusLabelColor = when {
                missionUiState.isRestartingMission -> R.color.white
                inProgress -> R.color.autofly_green
                else -> missionStatus.statusTextColorRes()
            }
            isFlightPathWarning = false
        }
        // The arguments are positional. The button is visible only while flying and not
        // fullscreen, and the status label shows only when labels are enabled, the map view is
        // active and a status text exists.
        return MissionButtonState(
            !uiState.isFullscreen && uiState.isFlying,
            effectiveMissionName,
            uiState.screenUIState.showButtonsLabelsInMainScreen && uiState.isFlying && isMapView,
            effectiveMissionIcon,
            effectiveMissionIconColor,
            statusLabel,
            uiState.screenUIState.showButtonsLabelsInMainScreen && isMapView && statusLabel != null,
            statusLabelColor,
            isFlightPathWarning,
            statusLabelIconColor
        )
    }

    /** Handles mission button tap. Returns true if the event was consumed. */
    fun onMissionButtonClick(): Boolean {
        // A selected but unstarted mission opens the confirmation. A started mission opens the
        // executing view unless an obstacle interruption error is set. Otherwise it returns false
        // so the caller handles the tap.
        val s = missionStatusManager.missionStatus
        return when {
            s.isMissionSelected && !s.isStarted -> {
                missionUIManager.handleShowMissionConfirmEvent(); true
            }
            s.isStarted && !missionUIManager.uiState.isObstacleInterruptedError -> {
                missionUIManager.handleShowMissionExecutingView(); true
            }
            else -> false
        }
    }

    // An empty hook called every 3 s by the listener loop, for subclasses to override.
    open fun printLogs() {}
}
