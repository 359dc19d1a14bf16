package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.core_models.local.FocalZoomState
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.LensControlState
import com.dorsalix.icarus.core_models.local.MissionButtonState
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState
import com.dorsalix.icarus.core_models.local.screen.TopRightPanelState
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

open class AutoflyDroneViewModel(
    application: Application,
    internal val djiManager: AutoflyDJIManager,
    dataStoreRepository: DataStoreRepository,
    val takeOffManager: AutoflyTakeOffManager,
    private val goHomeManager: AutoflyGoHomeManager,
    batteryManager: AutoflyBatteryManager,
    laserManager: LaserManager,
    internal val exifManager: AutoflyMediaExifManager?,
    userLocationProvider: AutoflyUserLocationProvider,
    toastUtils: ToastUtils,
    protected val framesManager: AutoflyFramesManager? = null,
    audioUtil: AudioUtil? = null,
    internal val eventsManager: AutoflyEventsManager,
    private val flightPathManager: AutoflyFlightPathManager,
    userConfigManager: UserConfigManager,
    private val missionsManager: AutoflyBaseMissionsManager,
    fovUseCase: AutoflyFOVUseCase,
    syncSDKManager: AutoflySyncSDKManager,
    topPanelReducer: TopPanelReducer,
    videoReducer: VideoReducer,
    topRightPanelReducer: TopRightPanelReducer,
    deviceCameraContract: SdkDeviceCameraContract,
    executorContract: SdkExecutorContract,
    uiManager: AutoflyUIManager,
    private val zoomReducer: ZoomReducer,
    rightPanelReducer: RightPanelReducer,
    thermalPaletteReducer: ThermalPaletteReducer,
    spotlightManager: AutoflySpotlightManager? = null,
    intelligentFlightManager: AutoflyIntelligentFlightManager? = null,
    leftPanelReducer: LeftPanelReducer,
    conductorTrackerManager: ConductorTrackerManager,
    conductorAutopilotExecutor: ConductorAutopilotExecutor,
) : BaseViewModel(application), KoinComponent {

    private var homePointAudioPlayed = false
    var isGoingHomeClicked = false

    // Milliseconds: 3000 when autostart is on, otherwise 10000. Being a getter, it is read again
    // on every access, so a config change takes effect on the next use.
    private val homeLocationDelay: Long get() = if (CoreConfig.isAutostart()) 3000L else 10000L

    // Resolved from Koin on first access rather than at construction. Passing null asks for the
    // unqualified definition.
    private val missionStatusManager: AutoflyMissionStatusManager by lazy {
        get(null)
    }
    private val missionUIManager: AutoflyMissionUIManager by lazy {
        get(null)
    }
    private val flightTasksManager: AutoflyFlightTasksManager by lazy {
        get(null)
    }

    private val companyRepository: CompanyRepository by lazy {
        get()
    }


    // UI Part
    val state: StateFlow<AutoflyScreenState> = uiManager.state
    val events: Flow<AutoflyScreenEvent> = uiManager.events

    // State flows from reducer
    val cameraPanelState: StateFlow<CameraPanelState> = rightPanelReducer.reducer()
    // Built from state, so this must stay below the state declaration. Property initializers run
    // in order, and moving it above would hand the reducer an uninitialized value.
    val spotlightDrawArmedFlow: StateFlow<Boolean> = SpotlightDrawModeReducer(state).reducer()
    val leftPanelFlow: StateFlow<LeftPanelState> = leftPanelReducer.reducer()

    val conductorAutopilotFlow: StateFlow<ConductorAutopilotState> = conductorAutopilotExecutor.state

    // With no framesManager this is a fixed flow that stays false, because nothing here ever
    // updates it.
    val conductorTrackingFlow: StateFlow<Boolean> =
        framesManager?.conductorTrackingFlow ?: MutableStateFlow(false)

    // Intelligent Flight State Machine
    val intelligentFlightStateFlow: StateFlow<AutoflyIntelligentFlightState> =
        framesManager?.intelligentFlightStateFlow
            ?: MutableStateFlow(AutoflyIntelligentFlightState.IDLE)

    // The safe cast falls back to a local flow holding the default when framesManager is null or
    // its flow is not a StateFlow. That fallback never changes. The element type is not checked at
    // runtime.
    val autoSensingActiveFlow: StateFlow<Boolean> = framesManager?.autoSensingActiveFlow as? StateFlow<Boolean>
        ?: MutableStateFlow(false)
    val autoSensingTargetsFlow: StateFlow<List<AutoflyAutoSensingTarget>> =
        framesManager?.autoSensingTargetsFlow as? StateFlow<List<AutoflyAutoSensingTarget>>
            ?: MutableStateFlow(emptyList())
    val indexCapableModesFlow: StateFlow<List<AutoflyMissionType>> =
        framesManager?.indexCapableModesFlow as? StateFlow<List<AutoflyMissionType>>
            ?: MutableStateFlow(emptyList())

    /*
     * It is suggested to use fragment lifecycle for tracking on which screen user is.
     * Because the activity stays alive when user switches between different screens (navigation_main_graph)
     * */
    val fragmentLifecycleObserver: LifecycleEventObserver by lazy {
        object : LifecycleEventObserver {
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                // Fires on every resume, not just the first, but only while the current page is
                // the Autofly screen.
                if (event == Lifecycle.Event.ON_RESUME && AppConfig.currentPage == AppPages.AUTOFLY) {
                    initOnEnterAutoflyScreen()
                }
            }
        }
    }

    /*
     * It is suggested to use view lifecycle for tracking lifecycle events of child fragments.
     * */
    //TODO: use this events
    val viewLifecycleObserver: LifecycleEventObserver by lazy {
        object : LifecycleEventObserver {
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // Screen resumed
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        // Screen paused
                    }

                    Lifecycle.Event.ON_STOP -> {
                        // Screen stopped
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                    }

                    else -> {}
                }
            }
        }
    }

    val startMediaSync = SingleLiveEvent<SyncMode>()

    // Calls the manager on each access, so every read may return a new flow.
    val landingConfirmationNeedFlow: Flow<Boolean> get() = goHomeManager.getLandingConfirmationNeedFLow()

    // Comparing with true means a null flying value counts as not flying.
    val isFlying: Boolean get() = djiManager.isFlying().isFlying == true

    val isGoingHome: Boolean get() = djiManager.isGoingHome()

    val isLanding: Boolean get() = djiManager.isLanding()

    val activateFlightStateService: Flow<Boolean> = MutableSharedFlow<Boolean>()

    val setFullscreenUI = SingleLiveEvent<Unit>()

    protected var takeOffTime: Long = 0

    // Lazy, so the reducer's flow is only read when first collected.
    val topPanelGpsFlow: StateFlow<GpsWidgetState> by lazy { topPanelReducer.gpsFlow }
    val topPanelIotFlow: StateFlow<IotState> by lazy { topPanelReducer.iotFlow }
    val topPanelAirSenseFlow: StateFlow<AirSenseWidgetState> by lazy { topPanelReducer.airSenseFlow }
    val topPanelBatteryFlow: StateFlow<BatteryWidgetState> by lazy { topPanelReducer.batteryFlow }
    val topPanelRemainingFlightTimeFlow: StateFlow<RemainingFlightTimeState> by lazy {
        topPanelReducer.remainingFlightTimeFlow
    }
    val topPanelHealthFlow: StateFlow<DeviceHealthAndStatusState> by lazy { topPanelReducer.healthFlow }

    val videoInteractionFlow: StateFlow<VideoInteractionState> = videoReducer.reducer()
    val topRightPanelFlow: StateFlow<TopRightPanelState> = topRightPanelReducer.reducer()
    val thermalPaletteFlow: StateFlow<ThermalPaletteState> = thermalPaletteReducer.reducer()
    val overlayMenuFlow: StateFlow<OverlayMenuState> = uiManager.overlayMenuFlow

    val lensControlFlow: StateFlow<LensControlState> by lazy { rightPanelReducer.lensControlFlow }
    val missionButtonFlow: StateFlow<MissionButtonState> by lazy { rightPanelReducer.missionButtonFlow }

    fun updateZoomPipLink(visible: Boolean, enabled: Boolean) {
        zoomReducer.updateZoomPipLink(visible, enabled)
    }

    val zoomFlow: StateFlow<FocalZoomState> = zoomReducer.reducer()

    open suspend fun onLand() {
        // Cleared so the home-point audio can play again on the next flight.
        homePointAudioPlayed = false
        // The selected mission is cleared only when a flight path was actually selected.
        with(flightPathManager.state) {
            if (selectedFlightPath != null) {
                missionsManager.onMissionSelected(null)
            }
        }
        // userStopped = false marks this path as ended by the landing rather than by the user.
        flightPathManager.stopFlightPath(UserTaskStatus.IN_PROGRESS, userStopped = false)
        eventsManager.provideEvent(AutoflyEvent.Land)
        // Metadata must be updated before the sync mode is chosen below, so synced files carry it.
        try {
            exifManager?.updateMediaMetadataInstances()
            Timber.tag(TAG).d("onLand: updateMediaMetadataInstances() completed successfully")
        } catch (e: CancellationException) {
            // Clear the flag before rethrowing so a cancelled landing does not leave metadata
            // marked as still updating.
            exifManager?.isUpdatingFilesMetadata = false
            throw e
        } catch (t: Throwable) {
            // Other failures are only logged, and the landing flow continues to the sync step.
            Timber.tag(TAG).e(t, "onLand: updateMediaMetadataInstances() failed")
        }
        // Reached after success or a logged failure, so the flag is always cleared unless the
        // coroutine was cancelled.
        exifManager?.isUpdatingFilesMetadata = false

        // CancellationException is rethrown so that coroutine cancellation is not swallowed.
        val autoSyncMode = try {
            getLandSyncMode()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // A settings read failure is handled the same as auto-sync being disabled, except that
            // it returns early.
            Timber.tag(TAG).e(t, "onLand: couldn't read auto-sync settings, skipping auto-sync")

            exifManager?.resetMediaMode()
            startMediaModeRetryFlow()
            return
        }

        // A non-null mode starts a sync through startMediaSync. Null means auto-sync is off, so
        // media mode is reset and the retry flow runs instead.
        autoSyncMode?.let {
            Timber.tag(TAG).d("onLand: autoSyncMode=$it")
            startMediaSync.postValue(it)
        } ?: run {
            Timber.tag(TAG).d("onLand: auto-sync disabled, resetting media mode and starting retry flow")
            exifManager?.resetMediaMode()
            startMediaModeRetryFlow()
        }
    }

    companion object {
        private val TAG: String = AutoflyDroneViewModel::class.java.simpleName
    }

}
