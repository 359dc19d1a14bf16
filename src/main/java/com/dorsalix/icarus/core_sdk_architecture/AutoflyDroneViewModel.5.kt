package com.dorsalix.icarus.core_sdk_architecture

import android.util.Log
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ThermalPaletteReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopRightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.VideoReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.ZoomReducer
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.component.KoinComponent

// Starts the listeners that feed each reducer's state into the screen state.
open class AutoflyDroneViewModel(
    private val uiManager: AutoflyUIManager,
    // State reducers
    private val topPanelReducer: TopPanelReducer,
    private val videoReducer: VideoReducer,
    private val topRightPanelReducer: TopRightPanelReducer,
    private val zoomReducer: ZoomReducer,
    private val rightPanelReducer: RightPanelReducer,
    private val leftPanelReducer: LeftPanelReducer,
    private val thermalPaletteReducer: ThermalPaletteReducer,
    private val conductorAutopilotExecutor: ConductorAutopilotExecutor,
    private val cameraContract: SdkDeviceCameraContract,
) : BaseViewModel(), KoinComponent {

    // State management
    private val _state = MutableStateFlow(AutoflyScreenState())
    /**
     * Consumers get a read-only view. All writes go through the collectors below, each copying one
     * field of the screen state.
     */
    val state: StateFlow<AutoflyScreenState> = _state.asStateFlow()

    // State listening jobs
    private var topPanelStateJob: Job? = null
    private var videoStateJob: Job? = null
    private var topRightStateJob: Job? = null
    private var zoomStateJob: Job? = null
    private var rightPanelStateJob: Job? = null
    private var thermalPaletteStateJob: Job? = null
    private var overlayMenuStateJob: Job? = null
    private var leftPanelStateJob: Job? = null
    private var conductorAutopilotStateJob: Job? = null
    private var uiStateJob: Job? = null
    private var lensChangeStorageLensJob: Job? = null

    override fun onStart() {
        startListeners()

        topPanelReducer.wire(defaultCoroutineScope)
        // Cancel the previous collector before assigning a new one, so calling onStart again
        // replaces each listener instead of adding a second one. Every listener below follows this
        // cancel-then-launch order, so each job field holds at most one live collector.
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
        // The catch sits after onEach, so it also handles exceptions thrown while updating state.
        // After an error, this collector stops and the zoom state stays at its last value until
        // onStart runs again.
        zoomStateJob = zoomReducer.zoomFlow
            .onEach { updateState { copy(zoomState = it) } }
            .catch { Log.e(TAG, "Zoom state error", it) }
            .launchIn(defaultCoroutineScope)

        rightPanelReducer.wire(defaultCoroutineScope)
        rightPanelStateJob.cancelCoroutine()
        rightPanelStateJob = rightPanelReducer.cameraPanelState
            .onEach { updateState { copy(cameraPanelState = it) } }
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
        // There is no separate wire call for this flow; it relies on topRightPanelReducer having
        // been wired earlier in this method.
        overlayMenuStateJob = topRightPanelReducer.overlayMenuState
            .onEach { updateState { copy(overlayMenuState = it) } }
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
        // Unlike the reducers above, the executor gets no wire call here before its state is
        // collected.
        conductorAutopilotStateJob = conductorAutopilotExecutor.state
            .onEach { updateState { copy(conductorAutopilotState = it) } }
            .catch { Log.e(TAG, "Conductor autopilot state error", it) }
            .launchIn(defaultCoroutineScope)

        // Close the right panel when missions start
        uiStateJob.cancelCoroutine()
        uiStateJob = uiManager.uiStateFlow.onEach { uiState ->
            if (uiState.isMissions) {
                // This only ever closes the right panel. Every missions emission closes it again,
                // and nothing here reopens it when missions end.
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
        // If the lens switches at 0 ms and again at 300 ms, only one reset runs, at about 800 ms.
        // A lens that keeps changing within each 500 ms window never triggers a reset.
        lensChangeStorageLensJob = cameraContract.currentLensFlow
            .drop(1)
            .debounce(500L)
            .onEach {
                resetStorageLensToCurrentFeed("lens_change")
            }
            .catch { Log.e(TAG, "Lens change storage lens reset error", it) }
            .launchIn(defaultCoroutineScope)
    }

}
