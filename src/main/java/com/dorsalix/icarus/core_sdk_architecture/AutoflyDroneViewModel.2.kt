package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewModelScope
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
import com.dorsalix.icarus.core_models.local.LensControlState
import com.dorsalix.icarus.core_models.local.MissionButtonState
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
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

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
    private val spotlightManager: AutoflySpotlightManager?,
    private val intelligentFlightManager: AutoflyIntelligentFlightManager?,
    private val leftPanelReducer: LeftPanelReducer,
    private val conductorTrackerManager: ConductorTrackerManager,
    private val conductorAutopilotExecutor: ConductorAutopilotExecutor,
) : BaseViewModel(), KoinComponent {

    // Lazily injected through Koin
    private val missionStatusManager: AutoflyMissionStatusManager by inject()
    // Koin resolves `by inject()` on first access, not at construction. Reading any of these
    // during construction would force resolution at that point.
    private val missionUIManager: AutoflyMissionUIManager by inject()
    private val flightTasksManager: AutoflyFlightTasksManager by inject()
    private val companyRepository: AutoflyCompanyRepository by inject()

    // Screen state starts from a default AutoflyScreenState(), so collectors always receive a
    // value immediately.
    private val _state = MutableStateFlow(AutoflyScreenState())
    val state: StateFlow<AutoflyScreenState> = _state.asStateFlow()

    // A full buffer drops the oldest undelivered screen event instead of suspending the sender, so
    // sends never block. Under a burst, the UI may miss early events. Because receiveAsFlow reads
    // from a channel, each event goes to exactly one collector, not to every collector.
    private val _events = Channel<AutoflyScreenEvent>(Channel.BUFFERED, BufferOverflow.DROP_OLDEST)
    val events: Flow<AutoflyScreenEvent> = _events.receiveAsFlow()

    // Camera panel and spotlight state (passthrough from reducers)
    val cameraPanelState: StateFlow<CameraPanelState> = rightPanelReducer.getCameraPanelState()
    // This is the reducer's own StateFlow exposed as is, with no extra sharing, so it has the same
    // value and lifetime as the reducer's.
    val spotlightDrawArmedFlow: StateFlow<Boolean> = leftPanelReducer.getSpotlightDrawArmedFlow()

    // Panel reducer states (passthrough)
    val leftPanelFlow: StateFlow<LeftPanelState> = leftPanelReducer.getState()
    // Both conductor flows are returned directly from their owners. Their lifetimes are not tied
    // to viewModelScope.
    val conductorAutopilotFlow: StateFlow<ConductorAutopilotState> = conductorAutopilotExecutor.getState()
    val conductorTrackingFlow: StateFlow<Boolean> = conductorTrackerManager.isTracking()

    // Intelligent Flight state; falls back to a default state when the manager is absent
    val intelligentFlightStateFlow = (intelligentFlightManager?.getStateFlow()
        ?: flowOf(
            AutoflyIntelligentFlightState(),
        ))
        .stateIn(viewModelScope, SharingStarted.Eagerly, AutoflyIntelligentFlightState())

    // This must stay declared below intelligentFlightStateFlow. Property initializers run in
    // declaration order, so moving it above would read that flow before it is assigned. With no
    // manager, the source emits the default state once, so this stays at its initial value.
    val autoSensingActiveFlow: StateFlow<Boolean> = intelligentFlightStateFlow
        .map { it.isActive }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val autoSensingTargetsFlow: StateFlow<List<AutoflyAutoSensingTarget>> = intelligentFlightStateFlow
        .map { it.targets }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val indexCapableModesFlow: StateFlow<List<AutoflyMissionType>> = intelligentFlightStateFlow
        .map { it.indexCapableModes }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Lazy gives a single observer instance, so the same object can be both added to and removed
    // from a lifecycle. Only create and destroy are forwarded; every other event is ignored.
    private val fragmentLifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onFragmentCreate()
                Lifecycle.Event.ON_DESTROY -> onFragmentDestroy()
                else -> Unit
            }
        }
    }

    // Of the view lifecycle events, six are forwarded, each to the matching callback. ON_ANY falls
    // through and does nothing.
    private val viewLifecycleObserver by lazy {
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

    // The default overflow for a buffered channel is SUSPEND, so a sender waits when the buffer is
    // full instead of losing a value. Each value is delivered to a single collector.
    private val _activateFlightStateService = Channel<Boolean>(Channel.BUFFERED)
    val activateFlightStateService: Flow<Boolean> = _activateFlightStateService.receiveAsFlow()
    val setFullscreenUI = SingleLiveEvent<Unit>()

    // Take-off timestamp in epoch millis
    private var takeOffTime: Long = System.currentTimeMillis()

    // The scope is passed as a lambda, so it is fetched whenever the debouncer invokes it rather
    // than captured at construction.
    private val eventDebouncer = EventDebouncer({ getDefaultCoroutineScope() })

    // ========================================
    // Top Panel StateFlows (passthrough from reducer)
    // ========================================

    /**
     * GPS state as StateFlow - derived from unified TopPanelState
     */
    val topPanelGpsFlow by lazy {
        // The initial value is read from the reducer's current state, so the first read of this
        // flow matches the reducer rather than a placeholder. Eager sharing keeps the map
        // collected in viewModelScope from first access until the ViewModel is cleared. Because
        // this is a StateFlow, emissions that equal the previous value are skipped. The same
        // pattern applies to the other top panel flows below.
        topPanelReducer.getState()
            .map { it.gps }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.getState().value.gps)
    }

    /**
     * IoT connectivity state as StateFlow - derived from unified TopPanelState
     */
    val topPanelIotFlow by lazy {
        topPanelReducer.getState()
            .map { it.iotState }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.getState().value.iotState)
    }

    /**
     * AirSense state as StateFlow - derived from unified TopPanelState
     */
    val topPanelAirSenseFlow by lazy {
        topPanelReducer.getState()
            .map { it.airSense }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.getState().value.airSense)
    }

    /**
     * Battery state as StateFlow - derived from unified TopPanelState
     */
    val topPanelBatteryFlow by lazy {
        topPanelReducer.getState()
            .map { it.battery }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.getState().value.battery)
    }

    /**
     * Remaining flight time as StateFlow - derived from unified TopPanelState
     */
    val topPanelRemainingFlightTimeFlow by lazy {
        topPanelReducer.getState()
            .map { it.remainingFlightTime }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.getState().value.remainingFlightTime)
    }

    /**
     * Device health state as StateFlow - derived from unified TopPanelState
     */
    val topPanelHealthFlow by lazy {
        topPanelReducer.getState()
            .map { it.deviceHealthState }
            .stateIn(viewModelScope, SharingStarted.Eagerly, topPanelReducer.getState().value.deviceHealthState)
    }

    // ========================================
    // Video State Flow (passthrough from reducer)
    // ========================================

    /**
     * Video interaction state.
     */
    val videoInteractionFlow: StateFlow<VideoInteractionState> = videoReducer.getState()

    // ========================================
    // Top Right Panel State Flows (passthrough from reducer)
    // ========================================

    /**
     * Top right panel state
     */
    val topRightPanelFlow: StateFlow<TopRightPanelState> = topRightPanelReducer.getState()

    /**
     * Thermal palette state.
     */
    val thermalPaletteFlow: StateFlow<ThermalPaletteState> = thermalPaletteReducer.getState()

    /**
     * Overlay menu state.
     */
    val overlayMenuFlow: StateFlow<OverlayMenuState> = topRightPanelReducer.getOverlayMenuState()

    /**
     * Lens control state.
     * Populated by combining SDK contract flows and UI state.
     */
    val lensControlFlow: StateFlow<LensControlState> by lazy {
        // combine waits for all three sources to emit before the first LensControlState is built.
        // Until then the default state is exposed. The lens selector shows only when more than one
        // lens is available: one lens gives size 1, so it is hidden.
        combine(
            cameraContract.getAvailableLensesFlow(),
            cameraContract.getCurrentLensFlow(),
            uiManager.getUiStateFlow(),
        ) { lensOptions, currentLens, ui ->
            LensControlState(
                isVisible = lensOptions.size > 1,
                lensOptions = lensOptions,
                currentLens = currentLens,
                currentEquippedLensTypes = ui.currentEquippedLensTypes,
                isThermalIsothermalEnabled = ui.isThermalIsothermalMeasurement,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, LensControlState())
    }

    /**
     * Mission button state — combines mission status, selected task, mission UI state,
     * company and UI state.
     */
    val missionButtonFlow: StateFlow<MissionButtonState> by lazy {
        // Lazy matters here. Four of these sources come from Koin `by inject()` properties, and
        // this defers resolving them until the flow is first read. combine emits only after all
        // five sources have emitted at least once. Until then the flow holds the default
        // MissionButtonState().
        combine(
            missionStatusManager.getMissionStatusFlow(),
            flightTasksManager.getSelectedTaskFlow(),
            missionUIManager.getUiStateFlow(),
            companyRepository.getCompanyFlow(),
            uiManager.getUiStateFlow(),
        ) { missionStatus, selectedTask, missionUiState, company, autoflyUiState ->
            MissionButtonState(
                isVisible = selectedTask != null &&
                    missionStatus != null &&
                    missionStatus.missionBuildProgressState != MissionBuildProgressState.None,
                missionStatus = missionStatus,
                startMissionEnabled = missionStatus?.startMissionEnabled ?: false,
                pauseButtonVisible = missionStatus?.let {
                    // With a mission status present, the pause button shows for every running
                    // state except Started. With no mission status, it is hidden.
                    it.runningState != AutoflySeekStatus.Started
                } ?: false,
                companyBottomPadding = missionStatus?.companyBottomPadding ?: 0,
                missionBottomPadding = company?.customMissionButtonBottomPadding,
                isCustomMissionPresetSelected =
                    selectedTask?.missionName == AutoflyDefaultTaskName.Custom,
                isAutopilotGated = autoflyUiState.autopilotState?.status?.isGated == true,
                missionTypeSelected = missionUiState.missionTypeSelected,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, MissionButtonState())
    }

    // ========================================
    // Zoom State Flow (passthrough from reducer)
    // ========================================

    /**
     * Zoom state as StateFlow - passthrough from ZoomReducer
     */
    val zoomFlow: StateFlow<FocalZoomState> = zoomReducer.getZoomFlow()

}
