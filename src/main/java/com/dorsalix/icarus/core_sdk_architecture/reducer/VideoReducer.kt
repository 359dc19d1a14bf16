/*
 * Gathers camera, gimbal, connection, user-config, overlay-menu, conductor-tracker and media-mode
 * flows into one VideoInteractionState StateFlow, and turns screen gestures (tap to focus, EV
 * steps, zoom, gimbal speed, thermal metering) into calls on the executor contract. wire must run
 * first: it stores the scope and starts every collector, and every command launches on that stored
 * scope. Zoom requests pass through a small buffered shared flow, so rapid pinch values collapse
 * to the latest one. unwire cancels the collectors and drops the scope. Failed commands are
 * swallowed silently, while failed flows are logged through Timber.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.VibrationUtil
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.screen.ConductorLineFit
import com.dorsalix.icarus.core_models.local.screen.ConductorTrackState
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * syncSdkManager and conductorTracker may be null; in that case no collector is started for them,
 * and their state fields keep the defaults of VideoInteractionState.
 */
class VideoReducer(
    private val cameraContract: SdkDeviceCameraContract,
    private val gimbalContract: SdkDeviceGimbalContract,
    internal val executorContract: SdkExecutorContract,
    private val connectionContract: SdkDeviceConnectionContract,
    private val syncSdkManager: AutoflySyncSDKManager<*>?,
    private val userConfigManager: UserConfigManager,
    private val overlayMenuManager: OverlayMenuManager,
    private val audioUtil: AudioUtil,
    private val vibrationUtil: VibrationUtil,
    private val conductorTracker: ConductorTrackerManager? = null,
) {
    /**
     * Null before wire and after unwire; commands use scope?.launch, so a command issued then is
     * dropped silently rather than queued.
     */
    private var scope: CoroutineScope? = null
    private val _state = MutableStateFlow(VideoInteractionState())
    val state: StateFlow<VideoInteractionState> = _state.asStateFlow()
    /**
     * Holds each job started by wire, so unwire can cancel all of them together.
     */
    private var jobs = mutableListOf<Job>()

    // Only the most recent zoom request is kept; older pending ones are dropped.
    private val zoomRequests = MutableSharedFlow<Float>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun wire(scope: CoroutineScope) {
        // Cancelling first keeps a second wire from leaving duplicate collectors that write the
        // same state twice.
        unwire()
        this.scope = scope
        jobs += scope.launch {
            // collectLatest cancels a setCameraZoom still suspended when a newer value arrives, so
            // a burst such as 2.0, 2.5, 3.0 settles on 3.0. The enabled flag is read at collection
            // time, so requests made while interaction is disabled are discarded, not deferred.
            zoomRequests.collectLatest { requested ->
                if (!_state.value.isInteractionEnabled) return@collectLatest
                // Executor failures are dropped without logging, unlike the flow errors below.
                runCatching {
                    executorContract.setCameraZoom(requested)
                }
            }
        }
        // catch sits after onEach, so an error ends this collector; the field then stays at its
        // last value until wire runs again.
        jobs += cameraContract.focusModeFlow
            .onEach { mode -> update { it.copy(focusMode = mode) } }
            .catch { e -> logError(TAG, "Failed to get focus mode.", e) }
            .launchIn(scope)
        // A null lock value counts as unlocked.
        jobs += cameraContract.aeLockedFlow
            .onEach { locked -> update { it.copy(isAeLocked = locked == true) } }
            .catch { e -> logError(TAG, "Failed to get AE lock.", e) }
            .launchIn(scope)
        jobs += cameraContract.exposureCompensationLabelsFlow
            .onEach { labels -> update { it.copy(evLabels = labels) } }
            .catch { e -> logError(TAG, "Failed to get EV labels.", e) }
            .launchIn(scope)
        jobs += cameraContract.currentExposureCompensationIndexFlow
            .onEach { index -> update { it.copy(currentEvIndex = index) } }
            .catch { e -> logError(TAG, "Failed to get EV index.", e) }
            .launchIn(scope)
        jobs += cameraContract.currentZoomFlow
            .onEach { zoom -> update { it.copy(currentZoom = zoom ?: it.currentZoom) } }
            .catch { e -> logError(TAG, "Failed to get current zoom.", e) }
            .launchIn(scope)
        jobs += cameraContract.zoomRangeFlow
            .onEach { range -> update { if (range != null) it.copy(zoomMin = range.start, zoomMax = range.endInclusive) else it } }
            .catch { e -> logError(TAG, "Failed to get zoom range.", e) }
            .launchIn(scope)
        jobs += cameraContract.videoFrameSizeFlow
            .onEach { size ->
                update {
                    // Width and height are both null when size is null.
                    it.copy(
                        frameWidth = size?.first,
                        frameHeight = size?.second,
                    )
                }
            }
            .catch { e -> logError(TAG, "Failed to get video frame size.", e) }
            .launchIn(scope)
        jobs += cameraContract.photoRatioFlow
            .onEach { ratio -> update { it.copy(frameAspectRatio = ratio.toAspect()) } }
            .catch { e -> logError(TAG, "Failed to get photo ratio.", e) }
            .launchIn(scope)
        jobs += gimbalContract.yawAdjustSupportedFlow
            .onEach { supported -> update { it.copy(canRotateGimbalYaw = supported) } }
            .catch { e -> logError(TAG, "Failed to get yaw adjust support.", e) }
            .launchIn(scope)
        jobs += cameraContract.currentLensFlow
            .onEach { lens ->
                update { it.copy(isThermalLens = lens == AutoflyCameraVideoStreamSource.INFRARED_THERMAL) }
            }
            .catch { e -> logError(TAG, "Failed to get current lens.", e) }
            .launchIn(scope)
        jobs += cameraContract.thermalPipEnabledFlow
            .onEach { enabled -> update { it.copy(isPip = enabled == true) } }
            .catch { e -> logError(TAG, "Failed to get current thermal PiP.", e) }
            .launchIn(scope)
        jobs += cameraContract.thermalSpotTemperatureFlow
            .onEach { temp -> update { it.copy(thermalSpotTemperatureC = temp) } }
            .catch { e -> logError(TAG, "Failed to get current spot temperature.", e) }
            .launchIn(scope)
        jobs += cameraContract.thermalRegionTemperatureFlow
            .onEach { temp -> update { it.copy(thermalRegion = temp) } }
            .catch { e -> logError(TAG, "Failed to get current region temperature.", e) }
            .launchIn(scope)
        jobs += userConfigManager.isMetricSystemFlow
            .onEach { metric -> update { it.copy(isMetric = metric) } }
            .catch { e -> logError(TAG, "Failed to get metric system.", e) }
            .launchIn(scope)
        jobs += overlayMenuManager.settingsFlow
            .onEach { overlay -> update { it.copy(overlaySettings = overlay) } }
            .catch { e -> logError(TAG, "Failed to get overlay settings.", e) }
            .launchIn(scope)
        conductorTracker?.trackState?.let { trackState ->
            jobs += trackState
                .onEach { live ->
                    val mapped = ConductorTrackState(
                        fits = live.fits?.map { f -> ConductorLineFit(f.m, f.c) },
                        status = live.status,
                        width = live.width,
                        height = live.height,
                        detectMs = live.detectMs,
                        staleCount = live.staleCount,
                    )
                    update { it.copy(conductorTrack = mapped) }
                }
                .catch { e -> logError(TAG, "Failed to get conductor track state.", e) }
                .launchIn(scope)
        }
        conductorTracker?.isTracking?.let { isTracking ->
            jobs += isTracking
                .onEach { tracking -> update { it.copy(conductorActive = tracking) } }
                .catch { e -> logError(TAG, "Failed to get conductor is-tracking.", e) }
                .launchIn(scope)
        }
        jobs += connectionContract.isConnectedFlow
            .onEach { connected -> update { it.copy(isAircraftDisconnected = !connected) } }
            .catch { e -> logError(TAG, "Failed to get connection status.", e) }
            .launchIn(scope)
        // isInMediaModeFlow() can return null, and then no collector is started for media mode.
        syncSdkManager?.isInMediaModeFlow()?.let { isMediaMode ->
            jobs += isMediaMode
                .onEach { mediaMode -> update { it.copy(isInMediaMode = mediaMode) } }
                .catch { e -> logError(TAG, "Failed to get media mode.", e) }
                .launchIn(scope)
        }
    }

    fun unwire() {
        // Jobs launched into a scope that was passed in are cancelled here, but the scope itself
        // is left running.
        jobs.forEach { it.cancelCoroutine() }
        jobs.clear()
        scope = null
    }

    /**
     * In this class only the zoom collector reads this flag; focus, EV and gimbal commands ignore
     * it.
     */
    fun setInteractionEnabled(enabled: Boolean) {
        update { it.copy(isInteractionEnabled = enabled) }
    }

    fun focusAndMeterAt(xPercent: Double, yPercent: Double) {
        // The focus sound plays only outside manual focus, and it plays even when no scope is
        // wired.
        val manualFocus = _state.value.focusMode == AutoflyFocusMode.MANUAL
        if (!manualFocus) {
            audioUtil.playAudio(R.raw.camera_focus, true)
        }
        scope?.launch {
            runCatching {
                // Both calls share one runCatching, so if setting the focus target throws, the
                // metering point is skipped.
                executorContract.setFocusTarget(xPercent = xPercent, yPercent = yPercent)
                executorContract.setMeteringPoint(xPercent = xPercent, yPercent = yPercent)
            }
        }
    }

    fun onGimbalStart() {
        vibrationUtil.tick()
    }

    fun setEv(index: Int) {
        val labels = _state.value.evLabels
        // Validates against the labels currently held: with five labels, only 0 to 4 pass, and
        // with no labels every index is rejected.
        if (index !in labels.indices) return
        scope?.launch {
            runCatching {
                executorContract.setExposureCompensationByIndex(index = index)
            }
        }
    }

    fun rotateGimbalBySpeed(yawSpeed: Double, pitchSpeed: Double) {
        // Pitch is always forwarded, but yaw is forced to 0.0 when the gimbal reports no yaw
        // support.
        val yaw = if (_state.value.canRotateGimbalYaw) yawSpeed else 0.0
        scope?.launch {
            runCatching {
                executorContract.rotateGimbalBySpeed(yawSpeed = yaw, pitchSpeed = pitchSpeed)
            }
        }
    }

    fun setZoom(ratio: Float) {
        val range = _state.value
        // With min 1 and max 10, a ratio of 12 becomes 10. When max is not above min, as with an
        // unknown range, only the lower bound applies, so min 1, max 1 and ratio 3 gives 3.
        val clamped = if (range.zoomMax > range.zoomMin) {
            ratio.coerceIn(range.zoomMin, range.zoomMax)
        } else {
            ratio.coerceAtLeast(range.zoomMin)
        }
        // With one slot and DROP_OLDEST, tryEmit does not fail; a value nobody has collected yet
        // is replaced.
        zoomRequests.tryEmit(clamped)
    }

    /**
     * Shared launcher for the one-line commands below; it does nothing without a scope and
     * swallows errors.
     */
    private fun launchAction(block: suspend () -> Unit) {
        scope?.launch { runCatching { block() } }
    }

    /**
     * MutableStateFlow.update retries the transform on contention, so concurrent collectors don't
     * overwrite each other's fields.
     */
    private inline fun update(transform: (VideoInteractionState) -> VideoInteractionState) {
        _state.update(transform)
    }

    /**
     * A null ratio or any unlisted one falls back to 16:9, about 1.78; RATIO_18_9 gives exactly
     * 2.0.
     */
    private fun AutoflyPhotoRatio?.toAspect(): Double = when (this) {
        AutoflyPhotoRatio.RATIO_4_3 -> 4.0 / 3.0
        AutoflyPhotoRatio.RATIO_1_1 -> 1.0
        AutoflyPhotoRatio.RATIO_3_2 -> 3.0 / 2.0
        AutoflyPhotoRatio.RATIO_18_9 -> 2.0
        AutoflyPhotoRatio.RATIO_5_4 -> 5.0 / 4.0
        else -> 16.0 / 9.0
    }
    /**
     * Sends zero on both axes, whatever the yaw support.
     */
    fun stopGimbal() = launchAction { executorContract.rotateGimbalBySpeed(yawSpeed = 0.0, pitchSpeed = 0.0) }
    fun thermalSpotAt(xPercent: Double, yPercent: Double) =
        launchAction { executorContract.setThermalSpotMeteringPoint(xPercent = xPercent, yPercent = yPercent) }
    /**
     * The four edges are passed through without checks, in the same units the caller supplies.
     */
    fun thermalRegion(left: Double, top: Double, right: Double, bottom: Double) =
        launchAction { executorContract.setThermalRegionMeteringArea(left = left, top = top, right = right, bottom = bottom) }

    private fun logError(tag: String, message: String, e: Throwable) {
        // Every flow collector in wire routes its error through here under TAG.
        Timber.tag(tag).e(e, message)
    }

    companion object {
        /**
         * The simple class name, used as the Timber tag for every log from this class.
         */
        internal val TAG: String = VideoReducer::class.java.simpleName
    }
}
