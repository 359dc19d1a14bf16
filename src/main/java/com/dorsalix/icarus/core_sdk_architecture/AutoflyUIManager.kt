/*
 * Holds one UI state for the flight screen and publishes it: which screen is shown (normal,
 * fullscreen map or missions), the fullscreen flag, the flying flag, lens swap visibility, the
 * mission view id and the persisted screen settings. Every assignment to uiState goes through its
 * setter, which pushes the value into a StateFlow. Screen switches and fullscreen changes also
 * emit one-off events on buffered channels. The view lifecycle observer starts collecting the
 * drone and user config flows on ON_CREATE, and on ON_DESTROY it cancels scopes and resets to
 * NORMAL. Click handlers move between screens, throttled by a minimum delay between switches.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

val AutoflyUIState.isNormal get() = state == UIState.NORMAL
val AutoflyUIState.isMap get() = state == UIState.MAP_FULLSCREEN
val AutoflyUIState.isMissions get() = state == UIState.MISSIONS

open class AutoflyUIManager(
    private val djiManager: AutoflyDJIManager?,
    private val userConfigManager: UserConfigManager
) : BaseManager() {

    /**
     * asLiveData collects the config flow only while the LiveData has active observers.
     */
    private val isMetricSystem: LiveData<Boolean> = userConfigManager.isMetricSystemFlow.asLiveData()
    /**
     * The time is backdated by the delay so that the first switch is allowed. canChangeScreen uses
     * a strict comparison, so a switch in the same millisecond as construction is still refused:
     * 200 > 200 is false.
     */
    private var lastScreenChangeTime = System.currentTimeMillis() - UI_SCREEN_CHANGE_MIN_DELAY

    var uiState: AutoflyUIState = AutoflyUIState()
        /**
         * Setter for the property; it is protected, so only this class and subclasses can assign
         * it, and each assignment updates uiStateFlow.
         */
        protected set(value) {
            field = value
            _uiStateFlow.update { value }
        }

    open val isMapEnable = true
    open val isMissionsEnable = true
    open val isFullscreenEnable = true

    /**
     * This is declared after uiState, so it starts from the already initialised default; the
     * initializer of uiState sets the field without running the setter.
     */
    private val _uiStateFlow = MutableStateFlow(uiState)
    val uiStateFlow: StateFlow<AutoflyUIState> = _uiStateFlow.asStateFlow()
    /**
     * trySend on a buffered channel drops the event without error when the buffer is full.
     * receiveAsFlow hands each event to only one collector.
     */
    private val _stateChangedEvents = Channel<AutoflyUIState>(Channel.BUFFERED)
    val stateChangedEvents: Flow<AutoflyUIState> = _stateChangedEvents.receiveAsFlow()
    private val _fullscreenChangedEvents = Channel<AutoflyUIState>(Channel.BUFFERED)
    val fullscreenChangedEvents: Flow<AutoflyUIState> = _fullscreenChangedEvents.receiveAsFlow()

    // Screen switches are ignored until the minimum delay since the last switch has passed
    private val canChangeScreen: Boolean
        get() = System.currentTimeMillis() - lastScreenChangeTime > UI_SCREEN_CHANGE_MIN_DELAY

    /**
     * The observer is created lazily and reused, so adding it to the view lifecycle is what starts
     * the state collection in onViewCreate.
     */
    val viewLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onViewCreate()
                Lifecycle.Event.ON_DESTROY -> onViewDestroy()
                else -> Unit
            }
        }
    }

    fun isMetricSystem() = isMetricSystem

    fun isStateNormal() = uiState.isNormal
    fun isStateMapFullscreen() = uiState.isMap
    fun isStateMissions() = uiState.isMissions

    private fun onViewCreate() {
        // When no DJI manager is given, flying stays at its current value. A null flying value
        // counts as not flying. After an error, catch ends this collection silently.
        djiManager?.isFlyingStateFlow
            ?.onEach { state ->
                uiState = uiState.copy(isFlying = state.isFlying ?: false)
            }
            ?.catch { /* do nothing */ }
            ?.launchIn(defaultCoroutineScope)

        // An emission equal to the current screenUIState is skipped, so fullscreen is cleared only
        // when the config state actually differs.
        userConfigManager.uiState
            .onEach { state ->
                if (uiState.screenUIState != state) {
                    uiState = uiState.copy(
                        isFullscreen = false,
                        screenUIState = state
                    )
                }
            }
            .catch { /* do nothing */ }
            .launchIn(defaultCoroutineScope)
    }

    private fun onViewDestroy() {
        cancelScopes()
        // prevState records the screen that was showing when the view was destroyed.
        uiState = uiState.copy(
            state = UIState.NORMAL,
            prevState = uiState.state,
            isFullscreen = false,
        )
    }

    fun toggleFullscreenMode() {
        // When fullscreen is disabled, the state is unchanged and no event is sent.
        if (isFullscreenEnable) {
            uiState = uiState.copy(isFullscreen = !uiState.isFullscreen)
            _fullscreenChangedEvents.trySend(uiState)
        }
    }

    fun disableFullscreenMode() {
        // The event is sent even when fullscreen was already off.
        uiState = uiState.copy(isFullscreen = false)
        _fullscreenChangedEvents.trySend(uiState)
    }

    fun isLensControlVisible(visible: Boolean) {
        uiState = uiState.copy(isLensSwapVisible = visible)
    }

    fun onFPVInteractionClick() {
        // Fullscreen is kept while missions are shown, because missions always open in fullscreen.
        if (uiState.isFullscreen && uiState.state != UIState.MISSIONS) {
            disableFullscreenMode()
        }
    }

    fun onMissionsClick() {
        // Entering missions forces fullscreen, so both a state event and a fullscreen event are
        // emitted.
        if (canChangeScreen && isMissionsEnable) {
            lastScreenChangeTime = System.currentTimeMillis()
            uiState = uiState.copy(
                state = UIState.MISSIONS,
                prevState = uiState.state,
                isFullscreen = true
            )
            _stateChangedEvents.trySend(uiState)
            _fullscreenChangedEvents.trySend(uiState)
        }
    }

    fun onMissionClose() {
        if (canChangeScreen) {
            lastScreenChangeTime = System.currentTimeMillis()
            // Returns to the screen before missions. For example, NORMAL to map to missions leaves
            // prevState as MAP_FULLSCREEN, so closing goes back to the map. A missions prevState
            // or a null prevState falls back to NORMAL.
            val newState = uiState.copy(
                state = if (uiState.prevState == UIState.MISSIONS) UIState.NORMAL else uiState.prevState ?: UIState.NORMAL,
                prevState = uiState.state,
                isFullscreen = false,
            )
            uiState = newState
            _stateChangedEvents.trySend(uiState)
            _fullscreenChangedEvents.trySend(uiState)
        }
    }

    fun onMissionViewAdded(id: Int) {
        if (isMissionsEnable) {
            uiState = uiState.copy(missionsViewId = id)
        }
    }

    fun onMissionViewRemoved() {
        // Zero is the value stored when no mission view is present.
        uiState = uiState.copy(missionsViewId = 0)
    }

    fun onMapClicked() {
        // This is only true when the screen is already the map, so in the NORMAL branch
        // isFullscreen is carried over unchanged and no fullscreen event is sent.
        val fullscreen = uiState.isFullscreen && uiState.state == UIState.MAP_FULLSCREEN
        when (uiState.state) {
            UIState.NORMAL -> {
                if (canChangeScreen && isMapEnable) {
                    lastScreenChangeTime = System.currentTimeMillis()
                    uiState = uiState.copy(
                        state = UIState.MAP_FULLSCREEN,
                        prevState = uiState.state,
                        isFullscreen = if (fullscreen) false else uiState.isFullscreen,
                    )
                    _stateChangedEvents.trySend(uiState)
                    if (fullscreen) {
                        _fullscreenChangedEvents.trySend(uiState)
                    }
                }
            }

            UIState.MAP_FULLSCREEN -> {
                // A click on the map while it is shown only leaves fullscreen, and it is not
                // throttled.
                if (fullscreen) {
                    uiState = uiState.copy(isFullscreen = false)
                    _fullscreenChangedEvents.trySend(uiState)
                }
            }

            UIState.MISSIONS /* do nothing */ -> Unit
        }
    }

    fun onFPVClicked() {
        // This is only true in NORMAL, so when switching from the map the current isFullscreen is
        // carried over, yet a fullscreen event is still emitted.
        val fullscreen = uiState.isFullscreen && uiState.state == UIState.NORMAL
        when (uiState.state) {
            UIState.NORMAL -> {
                if (fullscreen) {
                    uiState = uiState.copy(isFullscreen = false)
                    _fullscreenChangedEvents.trySend(uiState)
                }
            }

            UIState.MAP_FULLSCREEN -> {
                if (canChangeScreen) {
                    lastScreenChangeTime = System.currentTimeMillis()
                    uiState = uiState.copy(
                        state = UIState.NORMAL,
                        prevState = uiState.state,
                        isFullscreen = if (fullscreen) false else uiState.isFullscreen,
                    )
                    _stateChangedEvents.trySend(uiState)
                    _fullscreenChangedEvents.trySend(uiState)
                }
            }

            UIState.MISSIONS /* do nothing */ -> Unit
        }
    }

    fun onBackClickConsumed(): Boolean {
        // Back is consumed only in missions. It returns true even when the throttle makes
        // onMissionClose do nothing.
        val isConsumed = uiState.isMissions
        if (isConsumed) {
            onMissionClose()
        }
        return isConsumed
    }

    fun toggleFocusExposurePanelExpandState() {
        uiState = uiState.copy(
            screenUIState = uiState.screenUIState.copy(
                focusExposurePanelVisible = !uiState.screenUIState.focusExposurePanelVisible,
            )
        )
        // Saving runs on the IO scope, and the empty handler swallows failures. uiState is read
        // when the coroutine runs, so a later change may be the one saved.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            userConfigManager.updateUiSettings(uiState.screenUIState)
        }
    }

    companion object {
        /**
         * Minimum gap, in milliseconds, between two screen switches.
         */
        private const val UI_SCREEN_CHANGE_MIN_DELAY = 200L
    }
}
