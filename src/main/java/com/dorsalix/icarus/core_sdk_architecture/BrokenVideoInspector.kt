/*
 * Detects a stalled video feed. Callers report each frame through onNewFrame. A coroutine started
 * by onStartListeningFrames checks every second whether the last frame is at least a second old
 * while the product is connected and frames are being listened for. It adds the stalled time to
 * frozenTime in the state published through stateFlow. onStopListeningFrames cancels that loop and
 * clears the freeze fields.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BrokenVideoInspector(
) : BaseManager() {
    private var isProductConnected = false
    private var listeningFrames = false

    /**
     * Every assignment also emits through _stateFlow, so stateFlow collectors see each update.
     */
    private var state: VideoFreezeState = VideoFreezeState()
        set(value) {
            field = value
            _stateFlow.tryEmit(value)
        }

    private var _stateFlow: MutableStateFlow<VideoFreezeState> =
        MutableStateFlow(state)

    private var listeningJob: Job? = null

    val stateFlow: StateFlow<VideoFreezeState> =
        _stateFlow.asStateFlow()

    /**
     * True only after at least three stalled ticks and at least 10 s since the last
     * onVideoRestarted. For example, a restart 12 s ago with frozenTime 3000 gives true.
     */
    val showRestartVideoAction: Boolean
        get() = isProductConnected && listeningFrames && System.currentTimeMillis().minus(state.restartTime) >= 10000L && state.frozenTime >= 3000L

    private var lastFrameTime = System.currentTimeMillis()

    fun onProductConnectionChange(
        connected: Boolean,
    ) {
        isProductConnected = connected
    }

    fun onStartListeningFrames() {
        listeningFrames = true

        listeningJob = defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
                // do nothing
            }
        ) {
            // Every second, count how long no frame has arrived while connected and listening
            while(true) {
                val isNowFrozen = isProductConnected && listeningFrames &&
                        System.currentTimeMillis().minus(lastFrameTime) >= 1000L
                // frozenTime grows by 1000 on each stalled tick and drops to 0 on the first tick
                // after a frame arrives.
                state = state.copy(
                    isFrozen = isNowFrozen,
                    frozenTime = if(isNowFrozen) state.frozenTime + 1000L else 0L
                )
                delay(1000L)
            }
        }
    }

    fun onStopListeningFrames() {
        listeningFrames = false

        listeningJob.cancelCoroutine()
        listeningJob = null
        // Clears the freeze fields so the restart action can't stay visible after listening stops.
        state = state.copy(isFrozen = false, frozenTime = 0L)
    }

    fun onNewFrame() {
        lastFrameTime = System.currentTimeMillis()
    }

    fun onVideoRestarted() {
        state = state.copy(restartTime = System.currentTimeMillis())
    }
}
