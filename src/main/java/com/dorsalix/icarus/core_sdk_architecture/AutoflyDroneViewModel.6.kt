package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ThermalPaletteReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.VideoReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ZoomReducer
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

open class AutoflyDroneViewModel : BaseViewModel(), KoinComponent {

    /**
     * Dependencies are resolved through Koin when the view model is built; a missing definition
     * fails construction.
     */
    internal val djiManager: AutoflyDJIManager = get()

    private val topPanelReducer: TopPanelReducer = get()
    private val videoReducer: VideoReducer = get()
    private val topRightPanelReducer: TopRightPanelReducer = get()
    internal val eventsManager: AutoflyEventsManager = get()
    private val executorContract: SdkExecutorContract = get()
    private val zoomReducer: ZoomReducer = get()
    private val rightPanelReducer: RightPanelReducer = get()
    private val thermalPaletteReducer: ThermalPaletteReducer = get()
    private val leftPanelReducer: LeftPanelReducer = get()
    private val conductorTrackerManager: ConductorTrackerManager = get()
    private val conductorAutopilotExecutor: ConductorAutopilotExecutor = get()

    /**
     * The executor contract's flow is exposed as is, so screen state and executor state are the
     * same stream.
     */
    val state: StateFlow<AutoflyScreenState> = executorContract.state

    internal var rtkUsedThisSession = false

    // region [Listeners jobs]
    private var updateFullscreenUIJob: Job? = null
    private var videoStateJob: Job? = null
    private var zoomStateJob: Job? = null
    private var rightPanelStateJob: Job? = null
    private var thermalPaletteStateJob: Job? = null
    private var leftPanelStateJob: Job? = null
    private var topPanelStateJob: Job? = null
    private var topRightStateJob: Job? = null
    private var overlayMenuStateJob: Job? = null
    private var conductorAutopilotStateJob: Job? = null
    private var uiStateJob: Job? = null
    private var homeLocationJob: Job? = null
    private var lensChangeStorageLensJob: Job? = null
    // endregion [Listeners jobs]

    override fun onStop() {
        // Cancels the fullscreen and home-location loops; the remaining jobs are cancelled and
        // nulled below.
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
        // The autopilot executor is stopped before the tracker it may rely on, using the same
        // order as the Exit action.
        conductorAutopilotExecutor.stop(ConductorAutopilotStopReason.USER)
        conductorTrackerManager.stop()
        lensChangeStorageLensJob.cancelCoroutine()
        lensChangeStorageLensJob = null

        // Reducers are unwired only after their state jobs are cancelled above.
        leftPanelReducer.unwire()
        zoomReducer.unwire()
        topPanelReducer.unwire()
        videoReducer.unwire()
        topRightPanelReducer.unwire()
        rightPanelReducer.unwire()
        thermalPaletteReducer.unwire()
    }

    private fun onResume() {
        startMediaModeRetryFlow()
        // Uses the AirSense level held at this moment, not a later update.
        checkAirSenseAutoPopup(state.value.topPanel.airSense.level)
        resetStorageLensToCurrentFeed("resume")
    }

    /**
     * Resets the storage lens to the current feed. No-op unless the product is initialised
     * and no mission is in progress. [reason] is reported with the
     * [AutoflyEvent.CameraCviLensReset] event.
     */
    internal fun resetStorageLensToCurrentFeed(reason: String) {
        if (!djiManager.isProductInit()) return
        if (getMissionStatusManager().missionStatus.isInProgress()) return

        launchStorageLensReset(reason)
    }

    /**
     * Reports the reset event first, then runs the reset asynchronously; a failure is only logged.
     */
    private fun launchStorageLensReset(reason: String) {
        eventsManager.provideEvent(AutoflyEvent.CameraCviLensReset(reason))
        defaultCoroutineScope.launch {
            runCatching { executorContract.resetStorageLensToCurrentFeed() }
                .onFailure { Timber.tag(TAG).w(it, "Storage-lens reset failed") }
        }
    }

    private fun onPause() {
        stopMediaModeRetryFlow()
    }

    private fun startListeners() {
        // Cancels any running loops first, so calling this twice never leaves two copies polling
        // at once.
        stopListeners()

        // Each tick shows the fullscreen UI, prints logs and checks RTK use.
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
            // An exception from either call ends this loop for good; the handler only logs it and
            // nothing restarts the job.
            while (true) {
                setHomeLocationIfNeed()
                // The delay is read again on every pass, so the interval can change while the loop
                // runs.
                delay(getHomeLocationDelay())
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
        if (!rtkUsedThisSession && djiManager.isRtkOn() && djiManager.isRtkHealthy()) {
            rtkUsedThisSession = true
            eventsManager.provideEvent(AutoflyEvent.RtkPositioningUsed(djiManager.droneName))
        }
    }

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

    private fun handleConductorAutopilot(action: AutoflyScreenAction.ConductorAutopilot) {
        when (action) {
            AutoflyScreenAction.ConductorAutopilot.Start -> conductorAutopilotExecutor.start()
            AutoflyScreenAction.ConductorAutopilot.Pause -> conductorAutopilotExecutor.pause()
            AutoflyScreenAction.ConductorAutopilot.Resume -> {
                // The tracker is started only if it is not already tracking, and always before the
                // executor resumes.
                if (!conductorTrackerManager.isTracking().value) {
                    conductorTrackerManager.start()
                }
                conductorAutopilotExecutor.resume()
            }
            AutoflyScreenAction.ConductorAutopilot.Exit -> {
                // The executor stops first, with the USER reason, and the tracker after it.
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
}
