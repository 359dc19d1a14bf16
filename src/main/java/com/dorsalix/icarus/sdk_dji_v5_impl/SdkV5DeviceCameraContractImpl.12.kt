package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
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
import dji.v5.manager.KeyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Camera contract backed by the DJI v5 KeyManager. Every key field below is nullable, and every
 * flow has an initial value that stopLensListeners restores.
 */
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    /**
     * A null key means nothing is listening on it. Keys are set back to null only after their
     * listener is cancelled.
     */
    private var photoRatioKey: DJIKey<PhotoRatio>? = null
    private var photoRatioRangeKey: DJIKey<MutableList<PhotoRatio>>? = null
    private var photoFileFormatKey: DJIKey<PhotoFileFormat>? = null
    private var photoFileFormatRangeKey: DJIKey<MutableList<PhotoFileFormat>>? = null
    private var videoResolutionKey: DJIKey<VideoResolutionFrameRate>? = null
    private var videoResolutionRangeKey: DJIKey<MutableList<VideoResolutionFrameRate>>? = null
    private var thermalZoomRatiosKey: DJIKey<Double>? = null
    private var cameraZoomRatiosKey: DJIKey<Double>? = null
    private var thermalFocalLengthKey: DJIKey<Int>? = null
    private var cameraFocalLengthKey: DJIKey<Int>? = null
    private var focusModeKey: DJIKey<CameraFocusMode>? = null
    private var aeLockedKey: DJIKey<Boolean>? = null
    private var exposureCompensationKey: DJIKey<CameraExposureCompensation>? = null
    private var exposureCompensationRangeKey: DJIKey<MutableList<CameraExposureCompensation>>? = null
    private var exposureModeKey: DJIKey<CameraExposureMode>? = null
    private var exposureModeRangeKey: DJIKey<MutableList<CameraExposureMode>>? = null
    private var isoKey: DJIKey<CameraISO>? = null
    private var isoRangeKey: DJIKey<MutableList<CameraISO>>? = null
    private var apertureKey: DJIKey<CameraAperture>? = null
    private var apertureRangeKey: DJIKey<MutableList<CameraAperture>>? = null
    private var shutterKey: DJIKey<CameraShutterSpeed>? = null
    private var shutterRangeKey: DJIKey<MutableList<CameraShutterSpeed>>? = null
    private var zoomRatiosRangeKey: DJIKey<ZoomRatiosRange>? = null
    private var afcSupportedKey: DJIKey<Boolean>? = null
    private var focusRingMinKey: DJIKey<Int>? = null
    private var focusRingMaxKey: DJIKey<Int>? = null
    private var focusRingValueKey: DJIKey<Int>? = null

    /**
     * These flows hold null, empty or UNKNOWN until a value is published. The resets in
     * stopLensListeners must stay equal to these initial values, or collectors will see different
     * "no camera" states after a reset than at startup.
     */
    private val _photoRatioFlow = MutableStateFlow<AutoflyPhotoRatio?>(null)
    private val _photoRatioRangeFlow = MutableStateFlow<List<AutoflyPhotoRatio>?>(null)
    private val _photoFormatFlow = MutableStateFlow<AutoflyPhotoFormat?>(null)
    private val _photoFormatRangeFlow = MutableStateFlow<List<AutoflyPhotoFormat>?>(null)
    private val _videoResolutionFlow = MutableStateFlow<AutoflyCameraVideoResolution?>(null)
    private val _videoResolutionRangeFlow =
        MutableStateFlow<List<AutoflyCameraVideoResolution>?>(null)
    private val _videoFrameRateFlow = MutableStateFlow<AutoflyCameraFrameRate?>(null)
    private val _videoFrameRateRangeFlow =
        MutableStateFlow<List<AutoflyCameraFrameRate>?>(null)
    private val _currentZoomFlow = MutableStateFlow<Float?>(null)
    private val _focalLengthFlow = MutableStateFlow<Float?>(null)
    private val _focusModeFlow = MutableStateFlow(AutoflyFocusMode.UNKNOWN)
    private val _aeLockedFlow = MutableStateFlow(false)
    private val _evLabelsFlow = MutableStateFlow<List<String>>(emptyList())
    /**
     * -1 stands for "no current EV position". It pairs with the empty label list, so an index
     * never points past the labels.
     */
    private val _evIndexFlow = MutableStateFlow(-1)
    private val _exposureModeFlow = MutableStateFlow(AutoflyExposureMode.UNKNOWN)
    private val _exposureModeRangeFlow =
        MutableStateFlow<List<AutoflyExposureMode>>(emptyList())
    private val _isoRangeFlow = MutableStateFlow(AutoflyValueRange())
    private val _apertureRangeFlow = MutableStateFlow(AutoflyValueRange())
    private val _shutterRangeFlow = MutableStateFlow(AutoflyValueRange())
    private val _afcSupportedFlow = MutableStateFlow(false)
    private val _zoomGearsFlow = MutableStateFlow<List<Float>>(emptyList())
    private val _zoomRangeFlow =
        MutableStateFlow<ClosedFloatingPointRange<Float>?>(null)
    private val _manualFocusStateFlow = MutableStateFlow(AutoflyManualFocusState())

    /**
     * Raw SDK values are kept next to their range lists. These are plain vars, so the resets below
     * rely on the method lock.
     */
    private var currentEv: CameraExposureCompensation? = null
    private var evRange: List<CameraExposureCompensation> = emptyList()
    private var currentIso: CameraISO? = null
    private var isoRange: List<CameraISO> = emptyList()
    private var currentAperture: CameraAperture? = null
    private var apertureRange: List<CameraAperture> = emptyList()
    private var currentShutter: CameraShutterSpeed? = null
    private var shutterRange: List<CameraShutterSpeed> = emptyList()

    /**
     * Manual focus bounds and value stay null until known, never defaulted to 0.
     */
    private var manualFocusMin: Int? = null

    private var manualFocusMax: Int? = null

    private var manualFocusValue: Int? = null

    // Stops listening to every lens key and resets the cached camera state and flows.
    @Synchronized
    private fun stopLensListeners() {
        // This runs before any listener is cancelled or any key is cleared.
        cancelLensRefresh()
        // Null keys are skipped. Calling this twice, or before any key exists, does nothing for
        // those keys and does not throw. Each cancel uses this instance as the holder, the same
        // object passed for every key.
        photoRatioKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        photoRatioRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        photoFileFormatKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        photoFileFormatRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        videoResolutionKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        videoResolutionRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalZoomRatiosKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraZoomRatiosKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalFocalLengthKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraFocalLengthKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        focusModeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        aeLockedKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        exposureCompensationKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        exposureCompensationRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        exposureModeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        exposureModeRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isoKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isoRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        apertureKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        apertureRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        shutterKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        shutterRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        zoomRatiosRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        afcSupportedKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        focusRingMinKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        focusRingMaxKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        focusRingValueKey?.let { KeyManager.getInstance().cancelListen(it, this) }

        // Keys are cleared only after every cancel above has run, because cancelListen needs the
        // key reference. Clearing first would leave live listeners that can no longer be
        // cancelled.
        photoRatioKey = null
        photoRatioRangeKey = null
        photoFileFormatKey = null
        photoFileFormatRangeKey = null
        videoResolutionKey = null
        videoResolutionRangeKey = null
        thermalZoomRatiosKey = null
        cameraZoomRatiosKey = null
        thermalFocalLengthKey = null
        cameraFocalLengthKey = null
        focusModeKey = null
        aeLockedKey = null
        exposureCompensationKey = null
        exposureCompensationRangeKey = null
        exposureModeKey = null
        exposureModeRangeKey = null
        isoKey = null
        isoRangeKey = null
        apertureKey = null
        apertureRangeKey = null
        shutterKey = null
        shutterRangeKey = null
        zoomRatiosRangeKey = null
        afcSupportedKey = null
        focusRingMinKey = null
        focusRingMaxKey = null
        focusRingValueKey = null

        // These are cleared so no value from the previous lens stays cached once the keys are
        // gone.
        currentEv = null
        evRange = emptyList()
        currentIso = null
        isoRange = emptyList()
        currentAperture = null
        apertureRange = emptyList()
        currentShutter = null
        shutterRange = emptyList()

        // Min, max and value are reset together so a partial focus range never survives a reset.
        manualFocusMin = null
        manualFocusMax = null
        manualFocusValue = null

        // update with a constant lambda ends in the same state as assigning the value. The flows
        // are reset last, after keys and caches, so this method's teardown is complete before the
        // reset values are published.
        _photoRatioFlow.update { null }
        _photoRatioRangeFlow.update { null }
        _photoFormatFlow.update { null }
        _photoFormatRangeFlow.update { null }
        _videoResolutionFlow.update { null }
        _videoResolutionRangeFlow.update { null }
        _videoFrameRateFlow.update { null }
        _videoFrameRateRangeFlow.update { null }
        _currentZoomFlow.update { null }
        _focalLengthFlow.update { null }
        _focusModeFlow.update { AutoflyFocusMode.UNKNOWN }
        _aeLockedFlow.update { false }
        _evLabelsFlow.update { emptyList() }
        // This is reset together with _evLabelsFlow above, so the empty labels and -1 index stay
        // consistent.
        _evIndexFlow.update { -1 }
        _exposureModeFlow.update { AutoflyExposureMode.UNKNOWN }
        _exposureModeRangeFlow.update { emptyList() }
        _isoRangeFlow.update { AutoflyValueRange() }
        _apertureRangeFlow.update { AutoflyValueRange() }
        _shutterRangeFlow.update { AutoflyValueRange() }
        _afcSupportedFlow.update { false }
        _zoomGearsFlow.update { emptyList() }
        _zoomRangeFlow.update { null }
        _manualFocusStateFlow.update { AutoflyManualFocusState() }
    }

}
