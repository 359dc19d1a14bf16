/*
 * Defines what a camera source must expose: required StateFlows for camera selection, mode,
 * recording and photo state, lenses, photo and video settings, zoom, stream URI and alerts.
 * Optional capabilities are flows whose default getters return shared fallback flows from
 * SdkDeviceCameraContractKt. Two SharedFlows carry button presses as events with no current value.
 * The plain getters further down read each flow's .value at call time, so they are snapshots, not
 * subscriptions. Implementers receive connection changes through onDeviceConnectionChange and may
 * react to applied modes through onCameraModeApplied.
 */
package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraStorageInfo
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.AutoflyThermalRegion
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.core_models.local.CameraAlert
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface SdkDeviceCameraContract {
    /**
     * Non-null here, yet the currentCamera snapshot below is typed Int?, so readers of the
     * snapshot must handle null even though this flow can never hold it.
     */
    val currentCameraFlow: StateFlow<Int>
    val availableCamerasFlow: StateFlow<List<Int>>
    val cameraTypeFlow: StateFlow<String?>
    val cameraModeFlow: StateFlow<AutoflyCameraMode>
    /**
     * Unlike the StateFlows, these two hold no current value, which is why no snapshot getter
     * reads them. What a late collector sees depends on the implementer's replay setting.
     */
    val recordButtonDownFlow: SharedFlow<Unit>
    val shutterButtonDownFlow: SharedFlow<Unit>
    val isRecordingFlow: StateFlow<Boolean>
    val recordingTimeSecondsFlow: StateFlow<Int?>
    val isShootingPhotoFlow: StateFlow<Boolean>
    val isShootingContinuousPhotoFlow: StateFlow<Boolean>
    val currentLensFlow: StateFlow<AutoflyCameraVideoStreamSource>
    val availableLensesFlow: StateFlow<List<AutoflyCameraVideoStreamSource>?>
    val photoRatioRangeFlow: StateFlow<List<AutoflyPhotoRatio>>
    val photoRatioFlow: StateFlow<AutoflyPhotoRatio?>
    val photoFormatFlow: StateFlow<AutoflyPhotoFormat>
    val photoFormatRangeFlow: StateFlow<List<AutoflyPhotoFormat>>
    val videoResolutionRangeFlow: StateFlow<List<AutoflyCameraVideoResolution>>
    val videoResolutionFlow: StateFlow<AutoflyCameraVideoResolution?>
    val videoFrameRateRangeFlow: StateFlow<List<AutoflyCameraFrameRate>>
    val videoFrameRateFlow: StateFlow<AutoflyCameraFrameRate?>
    val currentZoomFlow: StateFlow<Float?>
    val videoStreamUriFlow: StateFlow<String?>
    val cameraAlertFlow: StateFlow<CameraAlert?>

    /**
     * Each default getter returns a shared fallback flow, so an implementer that does not override
     * one exposes that fallback, and every such implementer gets the same instance. Some nullable
     * Boolean defaults hold false rather than null, so false can mean the feature is not reported
     * at all.
     */
    val focusModeFlow: StateFlow<AutoflyFocusMode> get() = NO_FOCUS_MODE
    val aeLockedFlow: StateFlow<Boolean?> get() = NO_AE_LOCK
    val exposureCompensationLabelsFlow: StateFlow<List<String>> get() = EMPTY_EV_LABELS
    val currentExposureCompensationIndexFlow: StateFlow<Int> get() = NO_EV_INDEX
    val zoomRangeFlow: StateFlow<ClosedFloatingPointRange<Float>?> get() = NO_ZOOM_RANGE
    val focalLengthFlow: StateFlow<Float?> get() = NO_FOCAL_LENGTH
    val videoFrameSizeFlow: StateFlow<Pair<Int, Int>?> get() = NO_FRAME_SIZE
    val thermalPipEnabledFlow: StateFlow<Boolean?> get() = NO_THERMAL_PIP
    val thermalSpotTemperatureFlow: StateFlow<Double?> get() = NO_THERMAL_SPOT
    val thermalRegionTemperatureFlow: StateFlow<AutoflyThermalRegion?> get() = NO_THERMAL_REGION
    val thermalPalettesFlow: StateFlow<List<AutoflyThermalPalette>> get() = EMPTY_THERMAL_PALETTES
    val currentThermalPaletteFlow: StateFlow<AutoflyThermalPalette?> get() = NO_THERMAL_PALETTE
    val isothermEnabledFlow: StateFlow<Boolean?> get() = NO_ISOTHERM_ENABLED
    val isothermRangeFlow: StateFlow<Pair<Float, Float>?> get() = NO_ISOTHERM_RANGE
    val afcSupportedFlow: StateFlow<Boolean> get() = NO_AFC_SUPPORTED
    val zoomGearsFlow: StateFlow<List<Float>> get() = EMPTY_ZOOM_GEARS
    val cameraColorFlow: StateFlow<String?> get() = NO_CAMERA_COLOR
    val cameraStorageInfoFlow: StateFlow<AutoflyCameraStorageInfo?> get() = NO_STORAGE_INFO
    val manualFocusStateFlow: StateFlow<AutoflyManualFocusState> get() = NO_MANUAL_FOCUS
    /**
     * Both storage-lens flows default to the same NO_STORAGE_LENSES instance. The ISO, aperture
     * and shutter ranges below share EMPTY_VALUE_RANGE in the same way.
     */
    val availableStorageLensesFlow: StateFlow<List<AutoflyStorageLensSource>?> get() = NO_STORAGE_LENSES
    val storageLensesFlow: StateFlow<List<AutoflyStorageLensSource>?> get() = NO_STORAGE_LENSES
    val useCurrentVideoFeedStorageLensFlow: StateFlow<Boolean> get() = NO_USE_CURRENT_FEED_LENS
    val exposureModeFlow: StateFlow<AutoflyExposureMode> get() = NO_EXPOSURE_MODE
    val exposureModeRangeFlow: StateFlow<List<AutoflyExposureMode>> get() = EMPTY_EXPOSURE_MODE_RANGE
    val isoRangeFlow: StateFlow<AutoflyValueRange> get() = EMPTY_VALUE_RANGE
    val apertureRangeFlow: StateFlow<AutoflyValueRange> get() = EMPTY_VALUE_RANGE
    val shutterRangeFlow: StateFlow<AutoflyValueRange> get() = EMPTY_VALUE_RANGE
    val ledOffWhenShootingFlow: StateFlow<Boolean?> get() = NO_LED_OFF_WHEN_SHOOTING

    /**
     * Each snapshot getter reads .value on every access, so two reads can differ if the flow
     * updated in between. Several widen a non-null flow type to nullable.
     */
    val currentCamera: Int? get() = currentCameraFlow.value
    val availableCameras: List<Int> get() = availableCamerasFlow.value
    val cameraType: String? get() = cameraTypeFlow.value
    val cameraMode: AutoflyCameraMode get() = cameraModeFlow.value
    val isRecording: Boolean get() = isRecordingFlow.value
    val recordingTimeSeconds: Int? get() = recordingTimeSecondsFlow.value
    val isShootingPhoto: Boolean get() = isShootingPhotoFlow.value
    val isShootingContinuousPhoto: Boolean get() = isShootingContinuousPhotoFlow.value
    val currentLens: AutoflyCameraVideoStreamSource? get() = currentLensFlow.value
    val availableLenses: List<AutoflyCameraVideoStreamSource>? get() = availableLensesFlow.value
    val photoRatioRange: List<AutoflyPhotoRatio> get() = photoRatioRangeFlow.value
    val photoRatio: AutoflyPhotoRatio? get() = photoRatioFlow.value
    val photoFormat: AutoflyPhotoFormat? get() = photoFormatFlow.value
    val photoFormatRange: List<AutoflyPhotoFormat> get() = photoFormatRangeFlow.value
    val videoResolutionRange: List<AutoflyCameraVideoResolution> get() = videoResolutionRangeFlow.value
    val videoResolution: AutoflyCameraVideoResolution? get() = videoResolutionFlow.value
    val videoFrameRateRange: List<AutoflyCameraFrameRate> get() = videoFrameRateRangeFlow.value
    val videoFrameRate: AutoflyCameraFrameRate? get() = videoFrameRateFlow.value
    val currentZoom: Float? get() = currentZoomFlow.value
    /**
     * Feeds zoomBaseFocalLengthMm below, which divides it by currentZoom: a focal length of 48f at
     * zoom 2f gives 24f. Without an override of focalLengthFlow this reads null, so the derived
     * value is null too.
     */
    val focalLength: Float? get() = focalLengthFlow.value

    // Focal length at 1x zoom; null when the focal length or a positive zoom factor is unknown.
    val zoomBaseFocalLengthMm: Float?
        get() = focalLength?.let { fl ->
            currentZoom?.takeIf { it > 0f }?.let { z -> fl / z }
        }

    val videoStreamUri: String? get() = videoStreamUriFlow.value
    val cameraAlert: CameraAlert? get() = cameraAlertFlow.value

    /**
     * Declared with the same signature in the connection and gimbal contracts, so a class
     * implementing several of them satisfies all with a single override.
     */
    fun onDeviceConnectionChange(isConnected: Boolean)
    /**
     * Default no-op; only implementers that override it react to an applied mode.
     */
    fun onCameraModeApplied(mode: AutoflyCameraMode) {}
}
