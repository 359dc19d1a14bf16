/*
 * Decides when the map camera follows automatically: it turns following off as soon as the user
 * touches the map, and back on once interaction has stopped for a configurable delay. User config
 * flows supply the delay, the follow-after-interaction switch and the max zoom. Re-enabling, or a
 * change to the switch or the max zoom, emits UpdateCamera(true) on eventFlow. When an interaction
 * ends, onUserInteractionUpdate schedules a delayed job that calls enableAutoZoomIfNeeded. Config
 * values only take effect after initListeners runs.
 */
package com.dorsalix.icarus.ui_map.map.use_cases.auto_zoom

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_map.map.MapConstants
import com.dorsalix.icarus.ui_map.models.AutoZoomEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MapAutoZoomUseCase(
    private val userConfigManager: UserConfigManager
) : BaseManager() {

    /**
     * Holds at most one pending delayed activation, because each reschedule cancels the previous
     * job first.
     */
    private var autoZoomActivationJob: Job? = null

    // While the user is interacting, the interaction time is treated as "now"
    private var lastUserInteractionTime = System.currentTimeMillis() - MapConstants.USER_INTERACTION_DELAY
        get() {
            return if (isUserInteractionActive) {
                System.currentTimeMillis()
            } else {
                field
            }
        }

    var isUserInteractionActive: Boolean = false
        private set

    /**
     * Only writes made through setAutoZoomEnable also update autoZoomEnableFlow and eventFlow.
     */
    internal var isAutoZoomEnable: Boolean = true

    fun isAutoZoomEnable(): Boolean {
        return isAutoZoomEnable
    }

    private var _autoZoomEnableFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val autoZoomEnableFlow: StateFlow<Boolean> = _autoZoomEnableFlow.asStateFlow()

    private var autoZoomAfterInteractionEnabled: Boolean = true
    private var autoZoomDelayMs: Long = MapConstants.USER_INTERACTION_DELAY

    /**
     * The single extra buffer slot lets tryEmit succeed without suspending while one event waits.
     * With no replay, events emitted while no one is collecting are dropped.
     */
    private val _eventFlow = MutableSharedFlow<AutoZoomEvent>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<AutoZoomEvent> = _eventFlow.asSharedFlow()

    var currentMapZoom: HashMap<UIState, Double> = hashMapOf(UIState.NORMAL to MapConstants.DEFAULT_ZOOM, UIState.MAP_FULLSCREEN to MapConstants.DEFAULT_ZOOM, UIState.MISSIONS to MapConstants.DEFAULT_ZOOM)

    var maxMapZoom: Double = 17.0
        private set

    /**
     * Emits UpdateCamera only when enabling, so the camera snaps back when following resumes.
     * Disabling changes state only.
     */
    private fun setAutoZoomEnable(value: Boolean) {
        isAutoZoomEnable = value
        _autoZoomEnableFlow.tryEmit(value)
        if (value) {
            _eventFlow.tryEmit(AutoZoomEvent.UpdateCamera(true))
        }
    }

    fun initListeners() {
        userConfigManager.mapAutoZoomDelaySec
            .onEach { autoZoomDelayMs = it * 1000L }
            .catch { }
            .launchIn(ioCoroutineScope)

        userConfigManager.isMapAutoZoomEnable
            .onEach {
                autoZoomAfterInteractionEnabled = it
                if (autoZoomAfterInteractionEnabled) {
                    _eventFlow.tryEmit(AutoZoomEvent.UpdateCamera(true))
                }
            }
            .catch { }
            .launchIn(ioCoroutineScope)

        userConfigManager.mapMaxZoom
            .onEach {
                maxMapZoom = it.toDouble()
                _eventFlow.tryEmit(AutoZoomEvent.UpdateCamera(true))
            }
            .catch { }
            .launchIn(ioCoroutineScope)
    }

    fun destroyListeners() {
        cancelSchedulingAutoZoomActivation()
        cancelScopes()
    }

    fun onZoomDefaultClick() {
        if (!isAutoZoomEnable) {
            setAutoZoomEnable(true)
        }
        // Backdating by the full delay makes the elapsed-time check already satisfied. The pending
        // job is dropped because auto zoom is already on.
        lastUserInteractionTime = System.currentTimeMillis() - autoZoomDelayMs
        cancelSchedulingAutoZoomActivation()
    }

    fun onUserInteractionUpdate(isActive: Boolean) {
        isUserInteractionActive = isActive
        // While interaction is active the getter returns the current time anyway, so the stored
        // value that matters is the one written when interaction ends.
        lastUserInteractionTime = System.currentTimeMillis()
        if (isAutoZoomEnable) {
            setAutoZoomEnable(false)
        }
        // A pending job that fires while the user is interacting again passes false and fails the
        // idle check, so starting an interaction does not need to cancel it.
        if (!isActive) {
            scheduleAutoZoomActivationIfNeed()
        }
    }

    fun enableAutoZoomIfNeeded(isForce: Boolean) {
        // Requires auto zoom to be off and the after-interaction setting to be on; isForce cannot
        // override that setting. Example: with a 5000 ms delay, last interaction 6000 ms ago and
        // no active touch, auto zoom is enabled.
        if ((!isUserInteractionActive && System.currentTimeMillis() - lastUserInteractionTime > autoZoomDelayMs || isForce) && !isAutoZoomEnable && autoZoomAfterInteractionEnabled) {
            setAutoZoomEnable(true)
        }
    }

    private fun scheduleAutoZoomActivationIfNeed() {
        cancelSchedulingAutoZoomActivation()
        // exceptions of the delayed activation are ignored
        autoZoomActivationJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(autoZoomDelayMs)
            // Forcing when idle avoids the strict comparison rejecting an elapsed time exactly
            // equal to the delay.
            enableAutoZoomIfNeeded(!isUserInteractionActive)
        }
    }

    private fun cancelSchedulingAutoZoomActivation() {
        autoZoomActivationJob.cancelCoroutine()
        autoZoomActivationJob = null
    }
}
