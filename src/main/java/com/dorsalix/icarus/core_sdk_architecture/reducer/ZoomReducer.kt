package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.FocalZoomState
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Pushes SDK-emitted zoom state into a [FocalZoomState] for UI consumption, and forwards
 * user-initiated zoom requests via [wire].
 *
 * Reads [SdkDeviceCameraContract.currentZoomFlow] / [SdkDeviceCameraContract.zoomRangeFlow] /
 * [SdkDeviceCameraContract.zoomGearsFlow] / [SdkDeviceCameraContract.currentLensFlow] and
 * exposes a single [zoomFlow].
 *
 * Throttling: [zoomRequests] is a [MutableSharedFlow] with extraBufferCapacity=1 +
 * DROP_OLDEST, collected with `collectLatest` so only the latest request reaches the SDK.
 */
class ZoomReducer(
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract,
) {
    private var listenJob: Job? = null
    private var zoomJob: Job? = null

    /** Visible/enabled state for the PiP digital-zoom link icon. */
    private val _pipLinkState = MutableStateFlow<Pair<Boolean, Boolean>>(false to false)

    private val _zoomFlow = MutableStateFlow(FocalZoomState())
    val zoomFlow: StateFlow<FocalZoomState> = _zoomFlow.asStateFlow()

    private val zoomRequests = MutableSharedFlow<Float>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Wire listenJob (combine of 4 SDK flows + PiP link state → [_zoomFlow]) and zoomJob (collectLatest). */
    fun wire(scope: CoroutineScope) {
        // Cancelling first keeps a repeated wire from leaving two collectors writing _zoomFlow.
        listenJob.cancelCoroutine()
        listenJob = combine(
            cameraContract.currentZoomFlow,
            cameraContract.zoomRangeFlow,
            cameraContract.zoomGearsFlow,
            cameraContract.currentLensFlow,
            _pipLinkState,
        ) { currentZoom, range, gears, lens, pipLink ->
            buildZoomState(currentZoom, range, gears, lens, pipLink)
        }.onEach { state -> _zoomFlow.update { state } }
            .catch { e -> Timber.tag(TAG).w(e, "Error combining zoom state flows") }
            .launchIn(scope)

        zoomJob.cancelCoroutine()
        zoomJob = scope.launch {
            // collectLatest cancels an in-flight setCameraZoom when a newer ratio arrives.
            zoomRequests.collectLatest { ratio ->
                runCatching { executorContract.setCameraZoom(ratio) }
                    .onFailure { Timber.tag(TAG).w(it, "zoom failed") }
            }
        }
    }

    /** Cancel both jobs. */
    fun unwire() {
        listenJob.cancelCoroutine()
        listenJob = null
        zoomJob?.cancelCoroutine()
        zoomJob = null
    }

    /** Sets the PiP digital-zoom link icon visibility + enabled. */
    fun updateZoomPipLink(visible: Boolean, enabled: Boolean) {
        _pipLinkState.value = visible to enabled
    }

    /** Toggles the enabled state of the PiP digital-zoom link icon. */
    fun toggleZoomPipLink() {
        // Keeps visibility and flips only the enabled flag; the combine then re-emits zoomFlow.
        _pipLinkState.update { current -> current.first to !current.second }
    }

    /** Clamp to the current zoom range, then queue the request. */
    fun setZoomRatio(ratio: Float) {
        // Clamps against the last combined state, which holds FocalZoomState defaults until the
        // first emission.
        val state = _zoomFlow.value
        // coerceIn throws when max is below min, so a missing or inverted range (for example min
        // 1, max 1 or lower) only enforces the lower bound.
        val clamped = if (state.maxZoom > state.minZoom) {
            ratio.coerceIn(state.minZoom, state.maxZoom)
        } else {
            ratio.coerceAtLeast(state.minZoom)
        }
        // With one buffer slot and DROP_OLDEST this never suspends; an unsent ratio is replaced by
        // the newer one, and with no collector (before wire) it is dropped.
        zoomRequests.tryEmit(clamped)
    }

    /** Snap current zoom to the next/previous discrete gear. */
    fun zoomStep(delta: Float) {
        val state = _zoomFlow.value
        if (delta == 0f) return

        val nextValue = when {
            // With gears ascending, this picks the nearest gear above; for gears [1, 2, 4] and
            // current 2 it gives 4, and from 4 it goes to maxZoom.
            delta > 0f -> state.gears.firstOrNull { it > state.currentZoom } ?: state.maxZoom
            else -> state.gears.lastOrNull { it < state.currentZoom } ?: state.minZoom
        }
        setZoomRatio(nextValue)
    }

    private fun buildZoomState(
        currentZoom: Float?,
        range: ClosedFloatingPointRange<Float>?,
        gears: List<Float>,
        lens: AutoflyCameraVideoStreamSource,
        pipLink: Pair<Boolean, Boolean>,
    ): FocalZoomState {
        // Only these two lenses report zoom support, and only once the SDK has emitted a current
        // zoom.
        val isZooming = lens == AutoflyCameraVideoStreamSource.ZOOM ||
            lens == AutoflyCameraVideoStreamSource.INFRARED_THERMAL
        val fallback = FocalZoomState()
        return FocalZoomState(
            visible = currentZoom != null && isZooming,
            enabled = true,
            currentZoom = currentZoom ?: fallback.currentZoom,
            minZoom = range?.start ?: gears.minOrNull() ?: fallback.minZoom,
            maxZoom = range?.endInclusive ?: gears.maxOrNull() ?: fallback.maxZoom,
            gears = gears.ifEmpty { fallback.gears },
            pipLinkVisible = pipLink.first,
            pipLinkEnabled = pipLink.second,
        )
    }

    companion object {
        internal const val TAG = "ZoomReducer"
    }
}
