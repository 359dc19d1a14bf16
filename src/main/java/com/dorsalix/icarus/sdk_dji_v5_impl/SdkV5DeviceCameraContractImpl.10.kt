package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyExposureMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFocusMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyPhotoRatio
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraVideoStreamSource
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLensType

import dji.sdk.keyvalue.key.CameraKey.KeyAELockEnabled
import dji.sdk.keyvalue.key.CameraKey.KeyAperture
import dji.sdk.keyvalue.key.CameraKey.KeyCameraApertureRange
import dji.sdk.keyvalue.key.CameraKey.KeyCameraFocusMode
import dji.sdk.keyvalue.key.CameraKey.KeyCameraFocusRingMaxValue
import dji.sdk.keyvalue.key.CameraKey.KeyCameraFocusRingMinValue
import dji.sdk.keyvalue.key.CameraKey.KeyCameraFocusRingValue
import dji.sdk.keyvalue.key.CameraKey.KeyCameraZoomFocalLength
import dji.sdk.keyvalue.key.CameraKey.KeyCameraZoomRatios
import dji.sdk.keyvalue.key.CameraKey.KeyCameraZoomRatiosRange
import dji.sdk.keyvalue.key.CameraKey.KeyExposureCompensation
import dji.sdk.keyvalue.key.CameraKey.KeyExposureCompensationRange
import dji.sdk.keyvalue.key.CameraKey.KeyExposureMode
import dji.sdk.keyvalue.key.CameraKey.KeyExposureModeRange
import dji.sdk.keyvalue.key.CameraKey.KeyISO
import dji.sdk.keyvalue.key.CameraKey.KeyISORange
import dji.sdk.keyvalue.key.CameraKey.KeyIsAFCSupported
import dji.sdk.keyvalue.key.CameraKey.KeyPhotoFileFormat
import dji.sdk.keyvalue.key.CameraKey.KeyPhotoFileFormatRange
import dji.sdk.keyvalue.key.CameraKey.KeyPhotoRatio
import dji.sdk.keyvalue.key.CameraKey.KeyPhotoRatioRange
import dji.sdk.keyvalue.key.CameraKey.KeyShutterSpeed
import dji.sdk.keyvalue.key.CameraKey.KeyShutterSpeedRange
import dji.sdk.keyvalue.key.CameraKey.KeyThermalFocalLength
import dji.sdk.keyvalue.key.CameraKey.KeyThermalZoomRatios
import dji.sdk.keyvalue.key.CameraKey.KeyThermalZoomRatiosRange
import dji.sdk.keyvalue.key.CameraKey.KeyVideoResolutionFrameRate
import dji.sdk.keyvalue.key.CameraKey.KeyVideoResolutionFrameRateRange
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.camera.PhotoFileFormat
import dji.sdk.keyvalue.value.camera.PhotoRatio
import dji.sdk.keyvalue.value.camera.VideoResolutionFrameRate
import dji.sdk.keyvalue.value.camera.ZoomRatiosRange
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.createCamera
import dji.v5.et.listen

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * Camera contract backed by the DJI key-value API. Each setting is exposed as a state flow that is
 * fed by key listeners registered in initLensListeners for one camera index and lens at a time.
 */
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    // region Keys

    private var photoRatioKey: DJIKey<PhotoRatio>? = null
    private var photoRatioRangeKey: DJIKey<List<PhotoRatio>>? = null
    private var photoFileFormatKey: DJIKey<PhotoFileFormat>? = null
    private var photoFileFormatRangeKey: DJIKey<List<PhotoFileFormat>>? = null
    private var videoResolutionKey: DJIKey<VideoResolutionFrameRate>? = null
    private var videoResolutionRangeKey: DJIKey<List<VideoResolutionFrameRate>>? = null
    private var cameraZoomRatiosKey: DJIKey<Double>? = null
    private var thermalZoomRatiosKey: DJIKey<Double>? = null
    private var zoomRatiosRangeKey: DJIKey<ZoomRatiosRange>? = null
    private var cameraFocalLengthKey: DJIKey<Int>? = null
    private var thermalFocalLengthKey: DJIKey<Int>? = null
    private var focusModeKey: DJIKey<CameraFocusMode>? = null
    private var focusRingMinKey: DJIKey<Int>? = null
    private var focusRingMaxKey: DJIKey<Int>? = null
    private var focusRingValueKey: DJIKey<Int>? = null
    private var exposureCompensationKey: DJIKey<CameraExposureCompensation>? = null
    private var exposureCompensationRangeKey: DJIKey<List<CameraExposureCompensation>>? = null
    private var exposureModeKey: DJIKey<CameraExposureMode>? = null
    private var exposureModeRangeKey: DJIKey<List<CameraExposureMode>>? = null
    private var isoKey: DJIKey<CameraISO>? = null
    private var isoRangeKey: DJIKey<List<CameraISO>>? = null
    private var apertureKey: DJIKey<CameraAperture>? = null
    private var apertureRangeKey: DJIKey<List<CameraAperture>>? = null
    private var shutterKey: DJIKey<CameraShutterSpeed>? = null
    private var shutterRangeKey: DJIKey<List<CameraShutterSpeed>>? = null
    private var afcSupportedKey: DJIKey<Boolean>? = null
    private var aeLockedKey: DJIKey<Boolean>? = null

    // endregion

    // region Cached ranges for live-reading

    internal var currentIso: CameraISO? = null
    internal var currentAperture: CameraAperture? = null
    internal var currentShutter: CameraShutterSpeed? = null
    internal var currentEv: CameraExposureCompensation? = null
    /**
     * Ranges start empty, and a null range from a listener is also stored as empty. A recompute
     * can therefore see a current value with no range yet, or a range with no value yet.
     */
    internal var isoRange: List<CameraISO> = emptyList()
    internal var apertureRange: List<CameraAperture> = emptyList()
    internal var shutterRange: List<CameraShutterSpeed> = emptyList()
    internal var evRange: List<CameraExposureCompensation> = emptyList()
    internal var manualFocusMin: Int? = null
    internal var manualFocusMax: Int? = null
    internal var manualFocusValue: Int? = null

    // endregion

    // region Flows

    internal val _photoRatioRangeFlow: MutableStateFlow<List<AutoflyPhotoRatio>?> =
        MutableStateFlow(null)
    internal val _photoRatioFlow: MutableStateFlow<AutoflyPhotoRatio?> = MutableStateFlow(null)
    internal val _photoFormatFlow: MutableStateFlow<AutoflyPhotoFormat?> = MutableStateFlow(null)
    internal val _photoFormatRangeFlow: MutableStateFlow<List<AutoflyPhotoFormat>?> =
        MutableStateFlow(null)
    internal val _videoResolutionRangeFlow: MutableStateFlow<List<AutoflyCameraVideoResolution>?> =
        MutableStateFlow(null)
    internal val _videoResolutionFlow: MutableStateFlow<AutoflyCameraVideoResolution?> =
        MutableStateFlow(null)
    internal val _videoFrameRateRangeFlow: MutableStateFlow<List<AutoflyCameraFrameRate>?> =
        MutableStateFlow(null)
    internal val _videoFrameRateFlow: MutableStateFlow<AutoflyCameraFrameRate?> =
        MutableStateFlow(null)
    internal val _currentZoomFlow: MutableStateFlow<Float?> = MutableStateFlow(null)
    internal val _zoomRangeFlow: MutableStateFlow<ClosedFloatingPointRange<Float>?> =
        MutableStateFlow(null)
    internal val _focalLengthFlow: MutableStateFlow<Float?> = MutableStateFlow(null)
    internal val _focusModeFlow: MutableStateFlow<AutoflyFocusMode> =
        MutableStateFlow(AutoflyFocusMode.UNKNOWN)
    internal val _aeLockedFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    internal val _afcSupportedFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    internal val _exposureModeFlow: MutableStateFlow<AutoflyExposureMode> =
        MutableStateFlow(AutoflyExposureMode.UNKNOWN)
    internal val _exposureModeRangeFlow: MutableStateFlow<List<AutoflyExposureMode>> =
        MutableStateFlow(emptyList())
    internal val _zoomGearsFlow: MutableStateFlow<List<Float>> = MutableStateFlow(emptyList())

    // endregion

    // Attaches the camera key listeners for the current camera and lens and pushes each
    // received value into its state flow or field, then refreshes the lens values.
    private fun initLensListeners() {
        // Runs before any key is rebuilt, so re-initialising for another camera or lens does not
        // stack a second set of listeners onto the same flows.
        stopLensListeners()

        Timber.tag("SdkV5CameraImpl").d(
            "Init lens listeners for camera: ${getCurrentCamera()}, lens: ${getCurrentLens()}"
        )
        // The stored camera number is used as an ordinal into ComponentIndexType. A null number or
        // one past the last entry falls back to LEFT_OR_MAIN.
        val camera = getCurrentCamera()?.let { ComponentIndexType.entries.getOrNull(it) }
            ?: ComponentIndexType.LEFT_OR_MAIN
        // A missing lens, or one that has no lens type, falls back to CAMERA_LENS_DEFAULT.
        val lens = getCurrentLens()?.toCameraVideoStreamSource()?.toLensType()
            ?: CameraLensType.CAMERA_LENS_DEFAULT

        photoRatioKey = KeyPhotoRatio.createCamera(camera, lens)
        photoRatioKey?.listen(this) { photoRatio ->
            _photoRatioFlow.update { photoRatio?.toAutoflyPhotoRatio() }
        }

        photoRatioRangeKey = KeyPhotoRatioRange.createCamera(camera, lens)
        photoRatioRangeKey?.listen(this) { range ->
            _photoRatioRangeFlow.update {
                // SDK ratios with no Autofly equivalent are dropped, and several SDK values that
                // map to the same ratio collapse into one. A null range sets the flow to null, not
                // to an empty list.
                range?.mapNotNull { photoRatio -> photoRatio.toAutoflyPhotoRatio() }?.distinct()
            }
        }

        photoFileFormatKey = KeyPhotoFileFormat.createCamera(camera, lens)
        photoFileFormatKey?.listen(this) { format ->
            _photoFormatFlow.update { format?.toAutoflyFormat() }
        }

        photoFileFormatRangeKey = KeyPhotoFileFormatRange.createCamera(camera, lens)
        photoFileFormatRangeKey?.listen(this) { range ->
            _photoFormatRangeFlow.update {
                range?.mapNotNull { it.toAutoflyFormat() }?.distinct()
            }
        }

        videoResolutionKey = KeyVideoResolutionFrameRate.createCamera(camera, lens)
        // One combined SDK value feeds two flows. A null value clears both the resolution and the
        // frame rate.
        videoResolutionKey?.listen(this) { resolutionFrameRate ->
            _videoResolutionFlow.update { resolutionFrameRate?.resolution?.toAutoflyFormat() }
            _videoFrameRateFlow.update { resolutionFrameRate?.frameRate?.toAutoflyFormat() }
        }

        videoResolutionRangeKey = KeyVideoResolutionFrameRateRange.createCamera(camera, lens)
        videoResolutionRangeKey?.listen(this) { range ->
            _videoResolutionRangeFlow.update {
                // Resolutions and frame rates are flattened separately, so their pairing is lost.
                // For example, (4K,30), (4K,60) and (1080,60) give resolutions [4K, 1080] and
                // rates [30, 60]. Not every listed rate is valid for every listed resolution.
                range?.mapNotNull { it?.resolution?.toAutoflyFormat() }?.distinct()
            }
            _videoFrameRateRangeFlow.update {
                range?.mapNotNull { it?.frameRate?.toAutoflyFormat() }?.distinct()
            }
        }

        // Zoom Ratio & Focal Length
        val isThermal = lens == CameraLensType.CAMERA_LENS_THERMAL

        // Zoom Ratios
        val zoomRatiosKey = if (isThermal) {
            KeyThermalZoomRatios
        } else {
            KeyCameraZoomRatios
        }.createCamera(camera, lens).also {
            if (lens == CameraLensType.CAMERA_LENS_THERMAL) {
                // Only the key for the current lens kind is reassigned here. The other field keeps
                // whatever it held before this call.
                this.thermalZoomRatiosKey = it
            } else {
                this.cameraZoomRatiosKey = it
            }
            it?.listen(this) { zoomRatios ->
                _currentZoomFlow.update { zoomRatios?.toFloat() }
            }
        }

        // Focal Length
        val focalLengthKey = if (isThermal) {
            KeyThermalFocalLength
        } else {
            KeyCameraZoomFocalLength
        }.createCamera(camera, lens).also {
            if (lens == CameraLensType.CAMERA_LENS_THERMAL) {
                this.thermalFocalLengthKey = it
            } else {
                this.cameraFocalLengthKey = it
            }
            it?.listen(this) { focalLength ->
                _focalLengthFlow.update { focalLength?.div(10f) }
            }
        }

        // Focus Mode
        focusModeKey = KeyCameraFocusMode.createCamera(camera, lens)
        focusModeKey?.listen(this) { mode ->
            _focusModeFlow.update { mode.toAutoflyFocusMode() }
        }

        // AE Lock
        aeLockedKey = KeyAELockEnabled.createCamera(camera, lens)
        aeLockedKey?.listen(this) { locked ->
            _aeLockedFlow.update { locked == true }
        }

        // EV & Exposure Compensation
        exposureCompensationKey = KeyExposureCompensation.createCamera(camera, lens)
        // The value and its range arrive on separate listeners. Both cache their input and call
        // the same recompute, so the result reflects the latest pair whichever arrives first.
        exposureCompensationKey?.listen(this) {
            currentEv = it
            recomputeEv()
        }
        exposureCompensationRangeKey = KeyExposureCompensationRange.createCamera(camera, lens)
        exposureCompensationRangeKey?.listen(this) {
            evRange = it.orEmpty()
            recomputeEv()
        }

        // Exposure Mode & Range
        exposureModeKey = KeyExposureMode.createCamera(camera, lens)
        exposureModeKey?.listen(this) { item ->
            _exposureModeFlow.update { item?.toAutoflyExposureMode() ?: AutoflyExposureMode.UNKNOWN }
        }
        exposureModeRangeKey = KeyExposureModeRange.createCamera(camera, lens)
        exposureModeRangeKey?.listen(this) { range ->
            _exposureModeRangeFlow.update {
                // UNKNOWN entries are removed and duplicates are collapsed. A null range becomes
                // an empty list, not null.
                range
                    ?.map { it.toAutoflyExposureMode() }
                    ?.filterNot { it == AutoflyExposureMode.UNKNOWN }
                    ?.distinct()
                    .orEmpty()
            }
        }

        // ISO
        isoKey = KeyISO.createCamera(camera, lens)
        // Same value-plus-range pattern as EV. recomputeIso runs on either update, using whatever
        // the other side has cached.
        isoKey?.listen(this) {
            currentIso = it
            recomputeIso()
        }

        isoRangeKey = KeyISORange.createCamera(camera, lens)
        isoRangeKey?.listen(this) {
            isoRange = it.orEmpty()
            recomputeIso()
        }

        // Aperture
        apertureKey = KeyAperture.createCamera(camera, lens)
        // The aperture range uses KeyCameraApertureRange, unlike the other range keys, which are
        // named Key…Range.
        apertureKey?.listen(this) {
            currentAperture = it
            recomputeAperture()
        }
        apertureRangeKey = KeyCameraApertureRange.createCamera(camera, lens)
        apertureRangeKey?.listen(this) {
            apertureRange = it.orEmpty()
            recomputeAperture()
        }

        // Shutter
        shutterKey = KeyShutterSpeed.createCamera(camera, lens)
        shutterKey?.listen(this) {
            currentShutter = it
            recomputeShutter()
        }
        shutterRangeKey = KeyShutterSpeedRange.createCamera(camera, lens)
        shutterRangeKey?.listen(this) {
            shutterRange = it.orEmpty()
            recomputeShutter()
        }

        afcSupportedKey = KeyIsAFCSupported.createCamera(camera, lens)
        afcSupportedKey?.listen(this) { supported ->
            _afcSupportedFlow.update { supported == true }
        }

        // Picked by lens kind like the zoom ratio key, so the gears match the ratio being listened
        // to.
        zoomRatiosRangeKey = if (isThermal) {
            KeyThermalZoomRatiosRange
        } else {
            KeyCameraZoomRatiosRange
        }.createCamera(camera, lens)
        zoomRatiosRangeKey?.listen(this) { range ->
            val gears = range?.gears?.map { it.toFloat() }.orEmpty()
            _zoomGearsFlow.update { gears }
            _zoomRangeFlow.update {
                val min = gears.minOrNull()
                val max = gears.maxOrNull()
                if (min != null && max != null) min..max else null
            }
        }

        // Min, max and current focus ring values come from three separate keys. Each one triggers
        // recomputeManualFocus with the others as last cached, which may still be null.
        focusRingMinKey = KeyCameraFocusRingMinValue.createCamera(camera, lens)
        focusRingMinKey?.listen(this) {
            manualFocusMin = it
            recomputeManualFocus()
        }
        focusRingMaxKey = KeyCameraFocusRingMaxValue.createCamera(camera, lens)
        focusRingMaxKey?.listen(this) {
            manualFocusMax = it
            recomputeManualFocus()
        }
        focusRingValueKey = KeyCameraFocusRingValue.createCamera(camera, lens)
        focusRingValueKey?.listen(this) {
            manualFocusValue = it
            recomputeManualFocus()
        }

        // Called after every listener is attached, for the same camera and lens the keys were
        // built with.
        refreshLensValues(camera, lens)
    }

}
