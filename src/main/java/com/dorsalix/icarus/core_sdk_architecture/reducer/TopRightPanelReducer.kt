/*
 * Turns the camera contract's flows into two UI state streams: one for the top-right camera panel
 * and one for the overlay menu. wire(scope) starts one collector for each source or combined
 * source. Each collector rewrites only its own slice of the panel state through an atomic update.
 * Private helpers turn storage info and camera settings into display text. User actions read the
 * latest collected state and launch their camera calls on the wired scope, so they have no effect
 * before wire or after unwire. Overlay settings are written to OverlayMenuManager and reach
 * overlayMenuState only through that manager's flows.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import android.util.Log
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraStorageInfo
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageState
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.core_models.local.CameraStorageState
import com.dorsalix.icarus.core_models.local.StorageIconState
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.StorageLensState
import com.dorsalix.icarus.core_models.local.screen.TopRightPanelState
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class TopRightPanelReducer(
    private val cameraContract: SdkDeviceCameraContract,
    internal val executorContract: SdkExecutorContract,
    private val overlayMenuManager: OverlayMenuManager,
) {
    companion object {
        internal const val TAG = "TopRightPanelReducer"

        /**
         * Gives the focus mode that follows current in the panel's cycle. With AFC support the
         * cycle is AF → AFC → MANUAL → AF. Without it the cycle is AF → MANUAL → AF. A current AFC
         * still goes to MANUAL whatever the flag says. Any other mode restarts at AF.
         */
        fun nextFocusMode(
            current: AutoflyFocusMode,
            afcSupported: Boolean,
        ): AutoflyFocusMode = when (current) {
            AutoflyFocusMode.AF -> if (afcSupported) AutoflyFocusMode.AFC else AutoflyFocusMode.MANUAL
            AutoflyFocusMode.AFC -> AutoflyFocusMode.MANUAL
            AutoflyFocusMode.MANUAL -> AutoflyFocusMode.AF
            else -> AutoflyFocusMode.AF
        }
    }

    /**
     * Holds the scope passed to wire. It is null before the first wire and after unwire, and every
     * action launcher checks it with a safe call.
     */
    private var scope: CoroutineScope? = null

    private val _state = MutableStateFlow(TopRightPanelState())
    val state: StateFlow<TopRightPanelState> = _state.asStateFlow()

    private val _overlayMenu = MutableStateFlow(OverlayMenuState())
    val overlayMenuState: StateFlow<OverlayMenuState> = _overlayMenu.asStateFlow()

    /**
     * Holds the collector jobs started by wire, so unwire can cancel exactly those jobs. Actions
     * launched through the scope are not added here.
     */
    private val jobs = mutableListOf<Job>()

    fun wire(scope: CoroutineScope) {
        // Clears any earlier wiring first, so calling wire twice never leaves two collectors
        // writing the same field.
        unwire()
        this.scope = scope

        // Focus mode
        jobs += cameraContract.focusModeFlow
            .onEach { mode -> update { it.copy(focusMode = mode) } }
            .catchLog()
            .launchIn(scope)

        // The cycle in nextFocusMode depends on this flag. Until this flow emits, the flag keeps
        // the value from the initial TopRightPanelState.
        jobs += cameraContract.afcSupportedFlow
            .onEach { supported -> update { it.copy(afcSupported = supported) } }
            .catchLog()
            .launchIn(scope)

        // AE lock
        jobs += cameraContract.aeLockedFlow
            .onEach { locked -> update { it.copy(isAeLocked = locked == true) } }
            .catchLog()
            .launchIn(scope)

        // Thermal PiP
        jobs += cameraContract.currentLensFlow
            .onEach { lens ->
                update { it.copy(isThermalLens = lens == AutoflyCameraVideoStreamSource.INFRARED_THERMAL) }
            }
            .catchLog()
            .launchIn(scope)

        // Manual focus
        jobs += cameraContract.manualFocusStateFlow
            .onEach { mf -> update { it.copy(manualFocus = mf) } }
            .catchLog()
            .launchIn(scope)

        // Exposure mode
        jobs += cameraContract.exposureModeFlow
            .onEach { mode -> update { it.copy(exposure = it.exposure.copy(mode = mode)) } }
            .catchLog()
            .launchIn(scope)

        // The mode and the list of supported modes arrive on separate flows and land in separate
        // fields of the exposure slice. They can briefly disagree until both flows have emitted.
        jobs += cameraContract.exposureModeRangeFlow
            .onEach { range -> update { it.copy(exposure = it.exposure.copy(supportedModes = range)) } }
            .catchLog()
            .launchIn(scope)

        // Exposure ranges
        jobs += cameraContract.isoRangeFlow
            .onEach { range -> update { it.copy(exposure = it.exposure.copy(iso = range)) } }
            .catchLog()
            .launchIn(scope)

        jobs += cameraContract.apertureRangeFlow
            .onEach { range -> update { it.copy(exposure = it.exposure.copy(aperture = range)) } }
            .catchLog()
            .launchIn(scope)

        jobs += cameraContract.shutterRangeFlow
            .onEach { range -> update { it.copy(exposure = it.exposure.copy(shutter = range)) } }
            .catchLog()
            .launchIn(scope)

        // combine emits nothing until both the labels flow and the index flow have emitted once.
        // After that, a change to either one rebuilds the EV range from the latest pair.
        jobs += combine(
            cameraContract.exposureCompensationLabelsFlow,
            cameraContract.currentExposureCompensationIndexFlow,
        ) { labels, index ->
            AutoflyValueRange(labels, index)
        }
            .onEach { range -> update { it.copy(exposure = it.exposure.copy(ev = range)) } }
            .catchLog()
            .launchIn(scope)

        // Storage + Format (combined state)
        val formatFlow = combine(
            cameraContract.cameraModeFlow,
            cameraContract.videoResolutionFlow,
            cameraContract.videoFrameRateFlow,
            cameraContract.photoFormatFlow,
        ) { mode, videoRes, frameRate, photoFormat ->
            imageFormatText(mode, videoRes, frameRate, photoFormat)
        }

        // cameraModeFlow feeds both this combine and formatFlow, so it is collected twice. The
        // storage slice stays at its default until all four inputs, including every source of
        // formatFlow, have emitted at least once.
        jobs += combine(
            cameraContract.cameraStorageInfoFlow,
            cameraContract.cameraColorFlow,
            cameraContract.cameraModeFlow,
            formatFlow,
        ) { info, color, mode, formatText ->
            buildStorageState(info, color, mode, formatText)
        }
            .onEach { storage -> update { it.copy(storage = storage) } }
            .catchLog()
            .launchIn(scope)

        // Storage lens
        jobs += combine(
            cameraContract.availableStorageLensesFlow,
            cameraContract.storageLensesFlow,
            cameraContract.currentLensFlow,
            cameraContract.useCurrentVideoFeedStorageLensFlow,
            cameraContract.cameraTypeFlow,
        ) { available, user, current, recording, type ->
            buildStorageLensState(available, user, current, recording, type)
        }
            .onEach { storageLens ->
                update { it.copy(storageLens = storageLens) }
            }
            .catchLog()
            .launchIn(scope)

        // Overlay menu
        jobs += combine(
            overlayMenuManager.settingsFlow,
            overlayMenuManager.multiplierFlow,
        ) { settings, multiplier ->
            buildOverlayMenuState(settings, multiplier)
        }
            .onEach { menu -> _overlayMenu.value = menu }
            .catchLog()
            .launchIn(scope)
    }

    /**
     * Cancels only the collector jobs recorded in jobs. An action started earlier with
     * scope?.launch keeps running until it finishes or its scope is cancelled.
     */
    fun unwire() {
        jobs.forEach { it.cancelCoroutine() }
        jobs.clear()
        scope = null
    }

    // --- AE Lock ---

    fun toggleAeLock() {
        // Computed from the last collected lock state, not from the camera. Two taps before
        // aeLockedFlow echoes the first change therefore both request the same value.
        val newLock = !_state.value.isAeLocked
        scope?.launch { toggleAeLockLaunchAction(newLock) }
    }

    // --- Focus Mode ---

    fun cycleFocusMode() {
        val next = nextFocusMode(_state.value.focusMode, _state.value.afcSupported)
        // The lambda passed to launch has a CoroutineScope receiver, so the reducer must be named
        // with this@TopRightPanelReducer.
        scope?.launch { CycleFocusModeAction(this@TopRightPanelReducer, next)() }
    }

    // --- Overlay Menu ---

    fun setOverlayEnabled(enabled: Boolean) {
        // Each overlay setter does a read-copy-write of the whole settings object and changes one
        // field. overlayMenuState changes only when settingsFlow emits.
        overlayMenuManager.settings = overlayMenuManager.settings.copy(enabled = enabled)
    }

    fun setOverlayPosition(position: Int) {
        overlayMenuManager.settings = overlayMenuManager.settings.copy(overlayPosition = position)
    }

    fun setOverlayThickness(thickness: Float) {
        overlayMenuManager.settings = overlayMenuManager.settings.copy(thickness = thickness)
    }

    fun setOverlaySize(size: Float) {
        overlayMenuManager.settings = overlayMenuManager.settings.copy(size = size)
    }

    fun setOverlayColor(color: Int) {
        overlayMenuManager.settings = overlayMenuManager.settings.copy(color = color)
    }

    // --- Helpers ---

    private fun buildStorageState(
        info: AutoflyCameraStorageInfo?,
        colorText: String?,
        cameraMode: AutoflyCameraMode,
        formatText: String,
    ): CameraStorageState {
        // With no storage info, only the format and color texts are filled. Every other field
        // keeps its CameraStorageState default.
        if (info == null) {
            return CameraStorageState(imageFormatText = formatText, colorModeText = colorText.orEmpty())
        }
        // Only NOT_INSERTED counts as absent, but both NOT_INSERTED and WARNING count as a
        // warning. A missing card therefore shows status mode with the text "No Card".
        val present = info.state != AutoflyStorageState.NOT_INSERTED
        val hasWarning = info.state != AutoflyStorageState.NORMAL
        val type = info.location

        val iconState = when (info.state) {
            AutoflyStorageState.NOT_INSERTED -> StorageIconState.NOT_INSERTED
            AutoflyStorageState.NORMAL -> StorageIconState.NORMAL
            AutoflyStorageState.WARNING -> StorageIconState.WARNING
        }

        // Status text and capacity text are mutually exclusive: exactly one is non-empty, chosen
        // by hasWarning.
        val statusText = if (hasWarning) storageStatusText(info) else ""
        val capacityText = if (hasWarning) "" else storageCapacityText(info, cameraMode)

        return CameraStorageState(
            connected = present,
            location = type,
            iconState = iconState,
            statusText = statusText,
            capacityText = capacityText,
            isStatusMode = hasWarning,
            imageFormatText = formatText,
            colorModeText = colorText.orEmpty(),
        )
    }

    private fun storageStatusText(info: AutoflyCameraStorageInfo): String {
        return when (info.state) {
            AutoflyStorageState.NOT_INSERTED -> "No Card"
            else -> "Error"
        }
    }

    private fun storageCapacityText(
        info: AutoflyCameraStorageInfo,
        cameraMode: AutoflyCameraMode,
    ): String {
        val isVideo = cameraMode == AutoflyCameraMode.RECORD_VIDEO
        val recordingTime = info.availableRecordingSeconds
        val captureCount = info.availableCaptureCount

        return when {
            // A positive count for the current mode wins. For example, video with 0 seconds left,
            // or photo with a null count, falls through to free megabytes.
            isVideo && recordingTime != null && recordingTime > 0 -> formatTime(recordingTime)
            !isVideo && captureCount != null && captureCount > 0 -> captureCount.toString()
            else -> formatCapacity(info.availableCapacityMb)
        }
    }

    private fun formatCapacity(mb: Int): String {
        // Values of 1024 MB and above become gigabytes with one decimal: 1536 gives "1.5 GB".
        // Smaller values stay whole: 1023 gives "1023 MB".
        return if (mb >= 1024) "%.1f GB".format(mb / 1024f)
        else "$mb MB"
    }

    private fun formatTime(seconds: Int): String {
        // Minutes are not capped or wrapped into hours. For example, 3725 seconds gives 62 minutes
        // and 5 seconds, shown as "62:05".
        val min = seconds / 60
        val sec = seconds % 60
        return "%02d:%02d".format(min, sec)
    }

    private fun imageFormatText(
        mode: AutoflyCameraMode,
        videoRes: AutoflyCameraVideoResolution?,
        frameRate: AutoflyCameraFrameRate?,
        photoFormat: AutoflyPhotoFormat?,
    ): String {
        return if (mode == AutoflyCameraMode.RECORD_VIDEO) {
            val res = videoRes?.let { resolutionLabel(it) }.orEmpty()
            val fps = frameRate?.let { frameRateLabel(it) }.orEmpty()
            // Blank parts are dropped before joining, so the slash appears only when both parts
            // exist. 4K at 60 fps gives "4K/60", a missing frame rate gives "4K", and both missing
            // give "".
            listOf(res, fps).filter { it.isNotBlank() }.joinToString("/")
        } else {
            photoFormat?.let { photoFormatLabel(it) }.orEmpty()
        }
    }

    private fun resolutionLabel(res: AutoflyCameraVideoResolution): String = when (res) {
        AutoflyCameraVideoResolution.RES_8K -> "8K"
        AutoflyCameraVideoResolution.RES_4K -> "4K"
        AutoflyCameraVideoResolution.RES_2K -> "2.7K"
        AutoflyCameraVideoResolution.RES_FULL_HD -> "FHD"
        AutoflyCameraVideoResolution.RES_HD -> "HD"
    }

    private fun frameRateLabel(fps: AutoflyCameraFrameRate): String = when (fps) {
        AutoflyCameraFrameRate.FPS_120 -> "120"
        AutoflyCameraFrameRate.FPS_60 -> "60"
        AutoflyCameraFrameRate.FPS_30 -> "30"
    }

    private fun photoFormatLabel(format: AutoflyPhotoFormat): String = when (format) {
        AutoflyPhotoFormat.RAW -> "RAW"
        AutoflyPhotoFormat.JPEG_AND_RAW -> "JPEG+RAW"
        AutoflyPhotoFormat.JPEG -> "JPEG"
    }

    // Generic Flow interceptor for logging errors. Used by the wire() method.
    private fun <T> Flow<T>.catchLog(): Flow<T> = catch { e -> Log.e(TAG, e.message, e) }

    /**
     * MutableStateFlow.update retries the transform until its compare-and-set succeeds. Collectors
     * that each change different fields therefore never overwrite one another. The transform may
     * run more than once, so it must have no side effects.
     */
    private inline fun update(transform: (TopRightPanelState) -> TopRightPanelState) {
        _state.update(transform)
    }

    // Convenience for tertiary actions that all follow the same shape.
    private inline fun launchAction(crossinline block: suspend () -> Unit) {
        // Does nothing when scope is null. The launched job is not tracked in jobs.
        scope?.launch { block() }
    }
    fun toggleThermalPip() { launchAction { toggleThermalPipLaunchAction() } }
    fun setManualFocusPercent(percent: Int) { launchAction { setManualFocusPercentLaunchAction(percent) } }

    /**
     * The block passed to launchAction has no receiver, so this here is the reducer itself.
     */
    fun setExposureMode(mode: AutoflyExposureMode) { launchAction { SetExposureModeAction(this, mode)() } }
    fun setIsoIndex(index: Int) { launchAction { SetIsoIndexAction(this, index)() } }
    fun setApertureIndex(index: Int) { launchAction { SetApertureIndexAction(this, index)() } }
    fun setShutterIndex(index: Int) { launchAction { setShutterIndexLaunchAction(index) } }

    /**
     * The request goes out unchanged. The storage lens slice reflects the result only after the
     * camera contract's lens flows emit again.
     */
    fun setStorageLens(source: AutoflyStorageLensSource, isOn: Boolean) {
        launchAction { setStorageLensLaunchAction(source, isOn) }
    }

}
