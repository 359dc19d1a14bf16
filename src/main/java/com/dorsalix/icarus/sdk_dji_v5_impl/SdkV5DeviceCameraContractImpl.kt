/*
 * Mirrors the camera state of an aircraft, read through the SDK key-value API, into Kotlin state
 * flows, plus two event flows for remote controller buttons. A connection starts a watcher of
 * available cameras and the button listeners. Each camera-list update picks a camera and rebuilds
 * its camera, thermal and lens listeners, and each lens report rebuilds the lens listeners. Values
 * arrive two ways: key listeners push changes, and coroutines on a background scope pull current
 * values with retries, dropping any result whose camera or lens is no longer current. Recompute
 * methods fold cached raw values and ranges into label lists, indices, percentages and alerts, and
 * the stop methods cancel listeners and return flows to their starting values.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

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
import com.dorsalix.icarus.core_models.local.toStorageLensSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.availableStorageLenses
import com.dorsalix.icarus.sdk_dji_v5_impl.util.getCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.isLedOffWhenShooting
import com.dorsalix.icarus.sdk_dji_v5_impl.util.setCamera
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toApertureLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyCameraMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyExposureMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFocusMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyPhotoRatio
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyStorageInfo
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyThermalPalette
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toCameraVideoStreamSource
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toEvLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toIsoLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLensType
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toShutterLabel
import dji.sdk.keyvalue.key.CameraKey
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
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.camera.AutoTurnOffLEDMsg
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraColor
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.sdk.keyvalue.value.camera.CameraSDCardState
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.camera.CameraStorageInfos
import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo
import dji.sdk.keyvalue.value.camera.CameraThermalPalette
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.PhotoFileFormat
import dji.sdk.keyvalue.value.camera.PhotoRatio
import dji.sdk.keyvalue.value.camera.SSDOperationState
import dji.sdk.keyvalue.value.camera.ThermalAreaMetersureTemperature
import dji.sdk.keyvalue.value.camera.ThermalDisplayMode
import dji.sdk.keyvalue.value.camera.ThermalIsothermUnit
import dji.sdk.keyvalue.value.camera.VideoResolutionFrameRate
import dji.sdk.keyvalue.value.camera.ZoomRatiosRange
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.create
import dji.v5.et.createCamera
import dji.v5.et.listen
import dji.v5.manager.KeyManager
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.interfaces.ICameraStreamManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Adapts the SDK v5 camera keys to SdkDeviceCameraContract, keeping each reported value in a state
 * flow. Every public flow is a read-only view over a private mutable one, so only this class can
 * change camera state. Every listener is registered with this object as holder, so cancelling by
 * holder detaches it.
 */
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    /**
     * Holds the focal-length divisor and the retry schedule shared by the camera pulls and the
     * lens pulls.
     */
    companion object {
        private const val TAG = "SdkV5CameraImpl"
        /**
         * Raw focal lengths are divided by this Float, so an Int of 245 becomes 24.5f in
         * focalLengthFlow.
         */
        private const val FOCAL_LENGTH_UNIT_DIVISOR = 10f

        /**
         * The list size caps the number of retries of a pull: the first read, then one retry after
         * each delay.
         */
        private val REFRESH_RETRY_DELAYS_MS = listOf(0L, 500L, 2_000L)
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope itself.
     * Dispatchers.IO moves the blocking key reads off the main thread, and uncaught failures are
     * logged by CameraConfigExceptionHandler instead of crashing.
     */
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CameraConfigExceptionHandler())

    /**
     * Both jobs start as null. Only one camera refresh and one lens refresh run at a time.
     */
    private var cameraRefreshJob: Job? = null
    private var lensRefreshJob: Job? = null

    // ── Flows ─────────────────────────────────────────────────────────────────

    /**
     * The camera is kept as a ComponentIndexType ordinal and starts on the main camera. A
     * StateFlow drops an update equal to its current value, so collectors see changes, not every
     * assignment.
     */
    private val _currentCameraFlow = MutableStateFlow(ComponentIndexType.LEFT_OR_MAIN.ordinal)
    /**
     * Holds an Int ordinal of ComponentIndexType rather than the enum. onAvailableCameraUpdated
     * writes it, and stopListeners sets it back to LEFT_OR_MAIN.
     */
    override val currentCameraFlow: StateFlow<Int> = _currentCameraFlow.asStateFlow()

    /**
     * Empty until camera indices are known, and again after a disconnect.
     */
    private val _availableCamerasFlow = MutableStateFlow<List<Int>>(emptyList())
    /**
     * Holds the ordinals of the cameras last reported, in the order the stream manager delivered
     * them.
     */
    override val availableCamerasFlow: StateFlow<List<Int>> = _availableCamerasFlow.asStateFlow()

    /**
     * Holds the SDK CameraType enum name, or null until a type is known. recomputeStorageLenses
     * reads it back as its type input, so the type must be published here before that method runs.
     */
    private val _cameraTypeFlow = MutableStateFlow<String?>(null)
    override val cameraTypeFlow: StateFlow<String?> = _cameraTypeFlow.asStateFlow()

    /**
     * UNKNOWN is the starting mode until the device reports a real one.
     */
    private val _cameraModeFlow = MutableStateFlow(AutoflyCameraMode.UNKNOWN)
    override val cameraModeFlow: StateFlow<AutoflyCameraMode> = _cameraModeFlow.asStateFlow()

    private val _isRecordingFlow = MutableStateFlow(false)
    override val isRecordingFlow: StateFlow<Boolean> = _isRecordingFlow.asStateFlow()

    /**
     * Passed through unchanged from the recording time key. Null before the first report and again
     * after stopCameraListeners.
     */
    private val _recordingTimeSecondsFlow = MutableStateFlow<Int?>(null)
    override val recordingTimeSecondsFlow: StateFlow<Int?> = _recordingTimeSecondsFlow.asStateFlow()

    private val _isShootingPhotoFlow = MutableStateFlow(false)
    override val isShootingPhotoFlow: StateFlow<Boolean> = _isShootingPhotoFlow.asStateFlow()

    /**
     * Both the continuous-shooting key and the panorama key write this flow, so it holds whichever
     * of the two reported last.
     */
    private val _isShootingContinuousPhotoFlow = MutableStateFlow(false)
    override val isShootingContinuousPhotoFlow: StateFlow<Boolean> = _isShootingContinuousPhotoFlow.asStateFlow()

    /**
     * No replay and a one-slot buffer, so tryEmit never suspends the SDK callback. A press is lost
     * if no collector is subscribed, or if a slow collector still holds the slot when the next
     * press arrives.
     */
    private val _shutterButtonDownFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val shutterButtonDownFlow: SharedFlow<Unit> = _shutterButtonDownFlow.asSharedFlow()

    /**
     * Uses the same buffering as the shutter flow, so the same loss cases apply to record presses.
     */
    private val _recordButtonDownFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val recordButtonDownFlow: SharedFlow<Unit> = _recordButtonDownFlow.asSharedFlow()

    /**
     * UNKNOWN means the lens has not been reported yet.
     */
    private val _currentLensFlow = MutableStateFlow(AutoflyCameraVideoStreamSource.UNKNOWN)
    override val currentLensFlow: StateFlow<AutoflyCameraVideoStreamSource> = _currentLensFlow.asStateFlow()

    /**
     * Null means no lens range has been reported. It starts null and stopCameraListeners sets it
     * back to null, so collectors can tell "not known yet" apart from a reported list.
     */
    private val _availableLensesFlow = MutableStateFlow<List<AutoflyCameraVideoStreamSource>?>(null)
    override val availableLensesFlow: StateFlow<List<AutoflyCameraVideoStreamSource>?> = _availableLensesFlow.asStateFlow()

    /**
     * These lens flows hold null, empty, JPEG or UNKNOWN until a value is published. The resets in
     * stopLensListeners must stay equal to these initial values, or collectors will see different
     * "no camera" states after a reset than at startup.
     */
    internal val _photoRatioRangeFlow = MutableStateFlow<List<AutoflyPhotoRatio>>(emptyList())
    override val photoRatioRangeFlow: StateFlow<List<AutoflyPhotoRatio>> = _photoRatioRangeFlow.asStateFlow()

    /**
     * Null until reported. It is also null when the SDK ratio has no Autofly counterpart, because
     * toAutoflyPhotoRatio returns null for such values.
     */
    internal val _photoRatioFlow = MutableStateFlow<AutoflyPhotoRatio?>(null)
    override val photoRatioFlow: StateFlow<AutoflyPhotoRatio?> = _photoRatioFlow.asStateFlow()

    /**
     * A null or unmapped reported format also publishes JPEG, so the flow never holds null.
     */
    internal val _photoFormatFlow = MutableStateFlow(AutoflyPhotoFormat.JPEG)
    override val photoFormatFlow: StateFlow<AutoflyPhotoFormat> = _photoFormatFlow.asStateFlow()

    internal val _photoFormatRangeFlow = MutableStateFlow<List<AutoflyPhotoFormat>>(emptyList())
    override val photoFormatRangeFlow: StateFlow<List<AutoflyPhotoFormat>> = _photoFormatRangeFlow.asStateFlow()

    internal val _videoResolutionRangeFlow = MutableStateFlow<List<AutoflyCameraVideoResolution>>(emptyList())
    override val videoResolutionRangeFlow: StateFlow<List<AutoflyCameraVideoResolution>> = _videoResolutionRangeFlow.asStateFlow()

    /**
     * Resolution and frame rate are taken from one VideoResolutionFrameRate value, so this flow
     * and videoFrameRateFlow always change together.
     */
    internal val _videoResolutionFlow = MutableStateFlow<AutoflyCameraVideoResolution?>(null)
    override val videoResolutionFlow: StateFlow<AutoflyCameraVideoResolution?> = _videoResolutionFlow.asStateFlow()

    internal val _videoFrameRateRangeFlow = MutableStateFlow<List<AutoflyCameraFrameRate>>(emptyList())
    override val videoFrameRateRangeFlow: StateFlow<List<AutoflyCameraFrameRate>> = _videoFrameRateRangeFlow.asStateFlow()

    internal val _videoFrameRateFlow = MutableStateFlow<AutoflyCameraFrameRate?>(null)
    override val videoFrameRateFlow: StateFlow<AutoflyCameraFrameRate?> = _videoFrameRateFlow.asStateFlow()

    /**
     * Zoom ratio converted from the SDK Double to Float. Null when unknown or after the lens
     * listeners are stopped.
     */
    internal val _currentZoomFlow = MutableStateFlow<Float?>(null)
    override val currentZoomFlow: StateFlow<Float?> = _currentZoomFlow.asStateFlow()

    internal val _focalLengthFlow = MutableStateFlow<Float?>(null)
    override val focalLengthFlow: StateFlow<Float?> = _focalLengthFlow.asStateFlow()

    override val videoStreamUriFlow: StateFlow<String?> = MutableStateFlow<String?>(null).asStateFlow()

    /**
     * Non-null inside the class but exposed as StateFlow<CameraAlert?>. Only recomputeAlert and
     * the reset in stopCameraListeners write it, so it always holds None or a concrete alert.
     */
    private val _cameraAlertFlow = MutableStateFlow<CameraAlert>(CameraAlert.None)
    override val cameraAlertFlow: StateFlow<CameraAlert?> = _cameraAlertFlow.asStateFlow()

    internal val _focusModeFlow = MutableStateFlow(AutoflyFocusMode.UNKNOWN)
    override val focusModeFlow: StateFlow<AutoflyFocusMode> = _focusModeFlow.asStateFlow()

    internal val _aeLockedFlow = MutableStateFlow(false)
    override val aeLockedFlow: StateFlow<Boolean?> = _aeLockedFlow.asStateFlow()

    /**
     * Exposure compensation labels in the device's range order. Entries that toEvLabel cannot
     * label are left out.
     */
    private val _evLabelsFlow = MutableStateFlow<List<String>>(emptyList())
    override val exposureCompensationLabelsFlow: StateFlow<List<String>> = _evLabelsFlow.asStateFlow()

    /**
     * Position of the current EV label inside exposureCompensationLabelsFlow. It is -1 when the
     * value or range is unknown, or when the current label is not in the list.
     */
    private val _evIndexFlow = MutableStateFlow(-1)
    override val currentExposureCompensationIndexFlow: StateFlow<Int> = _evIndexFlow.asStateFlow()

    /**
     * Width and height of the last frame in which both dimensions were positive. Null until a
     * frame arrives and again after stopFrameListener.
     */
    private val _videoFrameSizeFlow = MutableStateFlow<Pair<Int, Int>?>(null)
    override val videoFrameSizeFlow: StateFlow<Pair<Int, Int>?> = _videoFrameSizeFlow.asStateFlow()

    // Thermal
    private val _thermalPipEnabledFlow = MutableStateFlow(false)
    /**
     * True only while the thermal display mode key reports PIP. stopThermalListeners resets it to
     * false.
     */
    override val thermalPipEnabledFlow: StateFlow<Boolean?> = _thermalPipEnabledFlow.asStateFlow()

    /**
     * Spot temperature as the SDK reports it, with no unit conversion here.
     */
    private val _thermalSpotTemperatureFlow = MutableStateFlow<Double?>(null)
    override val thermalSpotTemperatureFlow: StateFlow<Double?> = _thermalSpotTemperatureFlow.asStateFlow()

    private val _thermalRegionTemperatureFlow = MutableStateFlow<AutoflyThermalRegion?>(null)
    override val thermalRegionTemperatureFlow: StateFlow<AutoflyThermalRegion?> = _thermalRegionTemperatureFlow.asStateFlow()

    /**
     * This flow starts as an empty list instead of null. Collectors never get null and should
     * treat empty as nothing to show.
     */
    private val _thermalPalettesFlow = MutableStateFlow<List<AutoflyThermalPalette>>(emptyList())
    override val thermalPalettesFlow: StateFlow<List<AutoflyThermalPalette>> = _thermalPalettesFlow.asStateFlow()

    /**
     * Null until a palette is reported. A pulled null palette leaves the previous value in place.
     */
    private val _currentThermalPaletteFlow = MutableStateFlow<AutoflyThermalPalette?>(null)
    override val currentThermalPaletteFlow: StateFlow<AutoflyThermalPalette?> = _currentThermalPaletteFlow.asStateFlow()

    private val _isothermEnabledFlow = MutableStateFlow(false)
    override val isothermEnabledFlow: StateFlow<Boolean?> = _isothermEnabledFlow.asStateFlow()

    /**
     * Holds a pair only when both isotherm bounds are known. See recomputeIsothermRange.
     */
    private val _isothermRangeFlow = MutableStateFlow<Pair<Float, Float>?>(null)
    override val isothermRangeFlow: StateFlow<Pair<Float, Float>?> = _isothermRangeFlow.asStateFlow()

    internal val _afcSupportedFlow = MutableStateFlow(false)
    override val afcSupportedFlow: StateFlow<Boolean> = _afcSupportedFlow.asStateFlow()

    /**
     * Zoom gears as Floats in the order the device reported them, with no sorting.
     */
    internal val _zoomGearsFlow = MutableStateFlow<List<Float>>(emptyList())
    override val zoomGearsFlow: StateFlow<List<Float>> = _zoomGearsFlow.asStateFlow()

    /**
     * Spans the smallest to the largest gear. Null when there are no gears.
     */
    internal val _zoomRangeFlow = MutableStateFlow<ClosedFloatingPointRange<Float>?>(null)
    override val zoomRangeFlow: StateFlow<ClosedFloatingPointRange<Float>?> = _zoomRangeFlow.asStateFlow()

    /**
     * Camera colour label from toAutoflyLabel, or null when the colour is unknown.
     */
    private val _cameraColorFlow = MutableStateFlow<String?>(null)
    override val cameraColorFlow: StateFlow<String?> = _cameraColorFlow.asStateFlow()

    // Storage
    private val _cameraStorageInfoFlow = MutableStateFlow<AutoflyCameraStorageInfo?>(null)
    override val cameraStorageInfoFlow: StateFlow<AutoflyCameraStorageInfo?> = _cameraStorageInfoFlow.asStateFlow()

    /**
     * Storage lenses the camera type allows. Null before any type callback or pull, and an empty
     * list when the reported type itself is null.
     */
    private val _availableStorageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    override val availableStorageLensesFlow: StateFlow<List<AutoflyStorageLensSource>?> = _availableStorageLensesFlow.asStateFlow()

    /**
     * Capture stream sources mapped to storage lenses for the current type. It is recomputed
     * whenever either the sources or the type change.
     */
    private val _storageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    override val storageLensesFlow: StateFlow<List<AutoflyStorageLensSource>?> = _storageLensesFlow.asStateFlow()

    /**
     * True when the capture settings set requestCurrentScreen. Null settings give false.
     */
    private val _useCurrentVideoFeedStorageLensFlow = MutableStateFlow(false)
    override val useCurrentVideoFeedStorageLensFlow: StateFlow<Boolean> = _useCurrentVideoFeedStorageLensFlow.asStateFlow()

    // Manual focus
    private val _manualFocusStateFlow = MutableStateFlow(AutoflyManualFocusState())
    /**
     * Replaced as a whole by recomputeManualFocus. The default AutoflyManualFocusState is also the
     * reset value.
     */
    override val manualFocusStateFlow: StateFlow<AutoflyManualFocusState> = _manualFocusStateFlow.asStateFlow()

    // Manual exposure
    internal val _exposureModeFlow = MutableStateFlow(AutoflyExposureMode.UNKNOWN)
    override val exposureModeFlow: StateFlow<AutoflyExposureMode> = _exposureModeFlow.asStateFlow()

    /**
     * Holds only known modes: UNKNOWN entries are filtered out and duplicates removed before
     * publishing.
     */
    internal val _exposureModeRangeFlow = MutableStateFlow<List<AutoflyExposureMode>>(emptyList())
    override val exposureModeRangeFlow: StateFlow<List<AutoflyExposureMode>> = _exposureModeRangeFlow.asStateFlow()

    /**
     * Each range starts from the default AutoflyValueRange (no labels, indices -1), so collectors
     * never receive null.
     */
    private val _isoRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val isoRangeFlow: StateFlow<AutoflyValueRange> = _isoRangeFlow.asStateFlow()

    private val _apertureRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val apertureRangeFlow: StateFlow<AutoflyValueRange> = _apertureRangeFlow.asStateFlow()

    private val _shutterRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val shutterRangeFlow: StateFlow<AutoflyValueRange> = _shutterRangeFlow.asStateFlow()

    /**
     * Null until the auto LED key or pull answers. isLedOffWhenShooting turns the SDK message into
     * the Boolean.
     */
    private val _ledOffWhenShootingFlow = MutableStateFlow<Boolean?>(null)
    override val ledOffWhenShootingFlow: StateFlow<Boolean?> = _ledOffWhenShootingFlow.asStateFlow()

    // ── Camera keys and state ─────────────────────────────────────────────────

    private var availableCamerasListener: ICameraStreamManager.AvailableCameraUpdatedListener? = null

    /**
     * Remote controller button keys. They are created without a camera index, registered in
     * initListeners and cancelled only in stopListeners, so camera switches do not touch them.
     */
    private var shutterButtonKey: DJIKey<Boolean?>? = null
    private var recordButtonKey: DJIKey<Boolean?>? = null

    /**
     * These three keys feed plain fields instead of flows, and recomputeAlert combines the fields
     * into one alert.
     */
    private var sdCardStateKey: DJIKey<CameraSDCardState?>? = null
    private var ssdOperationStateKey: DJIKey<SSDOperationState?>? = null
    private var shootPhotoNotAllowedKey: DJIKey<Boolean?>? = null
    /**
     * These defaults hold until the first callback for each key arrives. They are the inputs of
     * recomputeAlert.
     */
    private var sdCardState: CameraSDCardState = CameraSDCardState.UNKNOWN
    private var ssdOperationState: SSDOperationState = SSDOperationState.UNKNOWN
    private var shootPhotoNotAllowed: Boolean = false
    /**
     * Per-camera keys, all created for the index chosen in initCameraListeners and cancelled
     * together by stopCameraListeners.
     */
    private var cameraTypeKey: DJIKey<CameraType?>? = null
    private var cameraModeKey: DJIKey<CameraMode?>? = null
    private var isRecordingKey: DJIKey<Boolean?>? = null
    private var isShootingPhotoKey: DJIKey<Boolean?>? = null
    private var cameraVideoStreamSourceKey: DJIKey<CameraVideoStreamSourceType?>? = null
    private var cameraVideoStreamSourceRangeKey: DJIKey<List<CameraVideoStreamSourceType>?>? = null
    private var recordingTimeKey: DJIKey<Int?>? = null
    private var cameraShootingContinuousPhotosKey: DJIKey<Boolean?>? = null
    private var cameraShootingPhotoPanoramaKey: DJIKey<Boolean?>? = null
    private var ledOffWhenShootingKey: DJIKey<AutoTurnOffLEDMsg?>? = null
    private var cameraColorKey: DJIKey<CameraColor?>? = null
    private var cameraStorageInfosKey: DJIKey<CameraStorageInfos?>? = null
    private var captureCameraStreamSettingsKey: DJIKey<CameraStreamSettingsInfo?>? = null

    /**
     * Holds the last capture sources so that a camera type change can recompute storage lenses
     * without a new capture settings event. Null means no sources were ever recorded.
     */
    private var lastCaptureStreamSources: List<AutoflyCameraVideoStreamSource>? = null

    /**
     * Set once a camera-mode write has been acknowledged; pulled modes then no longer override
     * it. Volatile makes a write from one thread visible to readers on refreshScope's threads.
     */
    @Volatile
    private var cameraModeWriteAcked = false

    /**
     * Both fields are set only after addFrameListener succeeds. They stay null after a failed add,
     * so the next startFrameListener tries again.
     */
    private var frameListener: ICameraStreamManager.CameraFrameListener? = null
    private var frameListenerCamera: ComponentIndexType? = null

    // ── Thermal keys ──────────────────────────────────────────────────────────

    /**
     * Cached thermal key + camera so stopThermalListeners can cancel them and the init is
     * idempotent. The listener owner is the contract instance itself. Nullable so that "no
     * camera" can be told apart from any ComponentIndexType.
     */
    private var thermalListenersCamera: ComponentIndexType? = null
    /**
     * All thermal keys are created for the thermal lens of the camera in thermalListenersCamera,
     * whichever lens is currently shown.
     */
    private var thermalDisplayModeKey: DJIKey<ThermalDisplayMode>? = null
    private var thermalSpotTempKey: DJIKey<Double>? = null
    private var thermalRegionTempKey: DJIKey<ThermalAreaMetersureTemperature>? = null
    private var thermalPaletteKey: DJIKey<CameraThermalPalette>? = null
    private var thermalPaletteRangeKey: DJIKey<List<CameraThermalPalette>>? = null
    private var isothermEnabledKey: DJIKey<Boolean>? = null
    private var isothermLowerKey: DJIKey<Int>? = null
    private var isothermUpperKey: DJIKey<Int>? = null

    /** Last observed isotherm lower/upper values, kept so they combine into one pair. */
    private var isothermLower: Float? = null
    private var isothermUpper: Float? = null

    // ── Lens keys ─────────────────────────────────────────────────────────────

    private var photoRatioKey: DJIKey<PhotoRatio>? = null
    /**
     * Lens keys are created by initLensListeners for one camera and lens pair, and
     * stopLensListeners cancels them all.
     */
    private var photoRatioRangeKey: DJIKey<List<PhotoRatio>>? = null
    private var photoFileFormatKey: DJIKey<PhotoFileFormat>? = null
    private var photoFileFormatRangeKey: DJIKey<List<PhotoFileFormat>>? = null
    private var videoResolutionKey: DJIKey<VideoResolutionFrameRate>? = null
    private var videoResolutionRangeKey: DJIKey<List<VideoResolutionFrameRate>>? = null
    /**
     * Only one key of each zoom and focal-length pair is set per round, depending on whether the
     * lens is thermal. stopLensListeners cancels both fields so either case is covered.
     */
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

    // Cached values and ranges for live reading. Ranges start empty, and a null range from a
    // listener is also stored as empty, so a recompute can see a value with no range yet, or a
    // range with no value yet.
    internal var currentIso: CameraISO? = null
    internal var currentAperture: CameraAperture? = null
    internal var currentShutter: CameraShutterSpeed? = null
    internal var currentEv: CameraExposureCompensation? = null
    internal var isoRange: List<CameraISO> = emptyList()
    internal var apertureRange: List<CameraAperture> = emptyList()
    internal var shutterRange: List<CameraShutterSpeed> = emptyList()
    internal var evRange: List<CameraExposureCompensation> = emptyList()
    /**
     * Raw focus ring limits and position. recomputeManualFocus combines them into a percentage
     * once all three are known.
     */
    internal var manualFocusMin: Int? = null
    internal var manualFocusMax: Int? = null
    internal var manualFocusValue: Int? = null

    /**
     * Publishes the applied mode at once and sets the flag. After that, refreshCameraValues no
     * longer applies its pulled mode, while the camera mode key listener still overwrites the
     * flow. stopCameraListeners clears the flag.
     */
    override fun onCameraModeApplied(mode: AutoflyCameraMode) {
        cameraModeWriteAcked = true
        _cameraModeFlow.update { mode }
    }

    /**
     * A repeated connect without a disconnect does nothing, because initListeners returns early. A
     * disconnect tears down everything, including the thermal, camera and lens listeners.
     */
    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) {
            initListeners()
        } else {
            stopListeners()
        }
    }

    /**
     * The availableCamerasListener field doubles as the initialized flag. It is assigned before
     * registration and cleared only by stopListeners.
     */
    private fun initListeners() {
        if (availableCamerasListener != null) return // Already initialized => no need to do it again

        availableCamerasListener =
            object : ICameraStreamManager.AvailableCameraUpdatedListener {
                override fun onAvailableCameraUpdated(cameras: List<ComponentIndexType>) {
                    _availableCamerasFlow.update { cameras.map { camera -> camera.ordinal } }

                    // The selection is read before _currentCameraFlow is updated, so the rule
                    // compares the new list with the previous choice. An index with no matching
                    // entry, or one that maps to UNKNOWN, counts as no selection.
                    val selectedIndex = currentCamera
                    val selectedCamera = selectedIndex
                        ?.let { ComponentIndexType.entries.getOrNull(it) }
                        ?: ComponentIndexType.UNKNOWN
                    // Selection rule: keep the current camera if it is still available. Otherwise
                    // pick the first camera that is neither FPV nor UNKNOWN, then fall back to the
                    // first camera of any kind. An empty list yields the main camera. For example,
                    // [FPV, X] with no selection picks X, [FPV] picks FPV, and [] gives LEFT_OR_MAIN.
                    _currentCameraFlow.update {
                        if (selectedCamera == ComponentIndexType.UNKNOWN ||
                            cameras.contains(selectedCamera).not()
                        ) {
                            cameras
                                .firstOrNull { camera ->
                                    camera != ComponentIndexType.FPV &&
                                        camera != ComponentIndexType.UNKNOWN
                                }
                                ?.ordinal
                                ?: cameras.firstOrNull()?.ordinal
                                ?: ComponentIndexType.LEFT_OR_MAIN.ordinal
                        } else {
                            selectedCamera.ordinal
                        }
                    }

                    // Re-subscribe per-camera flows to the newly selected camera.
                    initCameraListeners()
                }

                override fun onCameraStreamEnableUpdate(cameraStreamEnableMap: MutableMap<ComponentIndexType, Boolean>) {
                    // Stream enable changes are not tracked.
                }
            }

        // Registration goes through the shared MediaDataCenter camera stream manager. When the
        // instance or the manager is null, the ?. chain skips the call.
        MediaDataCenter.getInstance()?.cameraStreamManager?.addAvailableCameraUpdatedListener(
            availableCamerasListener!!
        )

        // Signalled when the shutter button is first pressed
        shutterButtonKey  = RemoteControllerKey.KeyShutterButtonDown.create().also {
            // Only a true report emits an event. False and null are ignored, so each press yields
            // one Unit per true report.
            it.listen(this) { isPressed ->
                if (isPressed == true) _shutterButtonDownFlow.tryEmit(Unit)
            }
        }

        // Signalled when the record button is first pressed
        recordButtonKey = RemoteControllerKey.KeyRecordButtonDown.create().also {
            it.listen(this) { isPressed ->
                if (isPressed == true) _recordButtonDownFlow.tryEmit(Unit)
            }
        }
    }

    /**
     * The camera watcher is removed first, so a later camera update cannot call
     * initCameraListeners again after the per-camera stops below.
     */
    private fun stopListeners() {
        availableCamerasListener?.let {
            MediaDataCenter.getInstance()?.cameraStreamManager
                ?.removeAvailableCameraUpdatedListener(it)
        }
        // Clearing the field lets the next connect run initListeners in full again.
        availableCamerasListener = null

        shutterButtonKey?.let {
            KeyManager.getInstance().cancelListen(it, this)
        }

        recordButtonKey?.let {
            KeyManager.getInstance().cancelListen(it, this)
        }

        shutterButtonKey = null
        recordButtonKey = null

        // These stops cancel both refresh jobs and every camera, thermal and lens key, and
        // stopCameraListeners also removes the frame listener.
        stopThermalListeners()
        stopCameraListeners()
        stopLensListeners()

        // Back to the initial values: no cameras, and the main camera selected.
        _availableCamerasFlow.update {
            emptyList()
        }
        _currentCameraFlow.update {
            ComponentIndexType.LEFT_OR_MAIN.ordinal
        }
    }

    /**
     * Rebuilds every per-camera listener for the selected camera. stopCameraListeners runs first
     * and also resets the camera flows, so each camera-list update, even one that keeps the same
     * camera, briefly republishes defaults until callbacks or pulls refill them.
     */
    private fun initCameraListeners() {
        stopCameraListeners()

        // falls back to the main camera when the current index is unknown or out of range
        val cameraIndex = currentCamera?.let {
            ComponentIndexType.entries.getOrNull(it)
        } ?: ComponentIndexType.LEFT_OR_MAIN

        // 1) camera type
        cameraTypeKey = CameraKey.KeyCameraType.create(cameraIndex)
        // The type updates the type name and the allowed storage lenses first.
        // recomputeStorageLenses then reads that new type and re-folds it with the cached capture
        // sources.
        cameraTypeKey?.listen(this, false) { cameraType ->
            _cameraTypeFlow.update {
                cameraType?.name
            }
            _availableStorageLensesFlow.update {
                cameraType?.availableStorageLenses() ?: emptyList()
            }
            recomputeStorageLenses()
        }

        // 2) camera mode
        cameraModeKey = CameraKey.KeyCameraMode.create(cameraIndex)
        // Unlike the pull in refreshCameraValues, this listener ignores cameraModeWriteAcked. A
        // null or unmapped mode becomes UNKNOWN.
        cameraModeKey?.listen(this, false) { mode ->
            _cameraModeFlow.update {
                mode?.toAutoflyCameraMode() ?: AutoflyCameraMode.UNKNOWN
            }
        }

        // 3) video stream source
        cameraVideoStreamSourceKey = CameraKey.KeyCameraVideoStreamSource.create(cameraIndex)
        // Every source report rebuilds all lens listeners, even when the lens did not change. That
        // cancels any running lens refresh and starts a new one.
        cameraVideoStreamSourceKey?.listen(this, false) { source ->
            _currentLensFlow.update {
                source?.toAutoflyFormat() ?: AutoflyCameraVideoStreamSource.UNKNOWN
            }
            initLensListeners()
            // thermal opportunistic refresh when entering infrared
            if (source == CameraVideoStreamSourceType.INFRARED_CAMERA) {
                refreshThermalValues(cameraIndex)
            }
        }

        // 4) available streams
        cameraVideoStreamSourceRangeKey = CameraKey.KeyCameraVideoStreamSourceRange.create(cameraIndex)
        cameraVideoStreamSourceRangeKey?.listen(this, false) { sources ->
            _availableLensesFlow.update {
                sources?.toAutoflyFormat()
            }
        }

        // 5) recording state
        isRecordingKey = CameraKey.KeyIsRecording.create(cameraIndex)
        // In this and the other Boolean callbacks below, a null report counts as false.
        isRecordingKey?.listen(this, false) { show ->
            _isRecordingFlow.update {
                show == true
            }
        }

        // 6) shooting photo state
        isShootingPhotoKey = CameraKey.KeyIsShootingPhoto.create(cameraIndex)
        isShootingPhotoKey?.listen(this, false) { shooting ->
            _isShootingPhotoFlow.update {
                shooting == true
            }
        }

        // 7) recording time
        recordingTimeKey = CameraKey.KeyRecordingTime.create(cameraIndex)
        // Passed through unchanged, so a null report clears the published time.
        recordingTimeKey?.listen(this, false) { time ->
            _recordingTimeSecondsFlow.update {
                time
            }
        }

        // 8) continuous shooting
        cameraShootingContinuousPhotosKey = CameraKey.KeyCameraShootingContinuousPhotos.create(cameraIndex)
        cameraShootingContinuousPhotosKey?.listen(this, false) { isShooting ->
            _isShootingContinuousPhotoFlow.update {
                isShooting == true
            }
        }

        // 9) panorama state
        cameraShootingPhotoPanoramaKey = CameraKey.KeyIsShootingPhotoPanorama.create(cameraIndex)
        cameraShootingPhotoPanoramaKey?.listen(this, false) { isShooting ->
            _isShootingContinuousPhotoFlow.update {
                isShooting == true
            }
        }

        // 10) shoot photo not allowed watcher
        shootPhotoNotAllowedKey = CameraKey.KeyShootPhotoNotAllowed.create(cameraIndex)
        // The three storage and restriction watchers store their value and call recomputeAlert, so
        // the alert reflects the latest of all three. Null maps to false or UNKNOWN, and neither
        // of those raises an alert on its own.
        shootPhotoNotAllowedKey?.listen(this, false) { photoNotAv: Boolean? ->
            shootPhotoNotAllowed = photoNotAv == true
            recomputeAlert()
        }

        // 11) KeyCameraSDCardState watcher
        sdCardStateKey = CameraKey.KeyCameraSDCardState.create(cameraIndex)
        sdCardStateKey?.listen(this, false) { sdState: CameraSDCardState? ->
            sdCardState = sdState ?: CameraSDCardState.UNKNOWN
            recomputeAlert()
        }

        // 12) KeySSDOperationState watcher
        ssdOperationStateKey = CameraKey.KeySSDOperationState.create(cameraIndex)
        ssdOperationStateKey?.listen(this, false) { state: SSDOperationState? ->
            ssdOperationState = state ?: SSDOperationState.UNKNOWN
            recomputeAlert()
        }

        // 13) color
        cameraColorKey = CameraKey.KeyCameraColor.create(cameraIndex)
        cameraColorKey?.listen(this, false) { color ->
            _cameraColorFlow.update {
                color?.toAutoflyLabel()
            }
        }

        // 14) camera storage information
        cameraStorageInfosKey = CameraKey.KeyCameraStorageInfos.create(cameraIndex)
        cameraStorageInfosKey?.listen(this, false) { storageInfo ->
            _cameraStorageInfoFlow.update {
                storageInfo?.toAutoflyStorageInfo()
            }
        }

        // 15) KeyCaptureCameraStreamSettings watcher
        captureCameraStreamSettingsKey = CameraKey.KeyCaptureCameraStreamSettings.create(cameraIndex)
        // The mapped sources are cached so that a later type change can re-fold them without this
        // event. Null settings cache null, which makes storageLensesFlow null.
        captureCameraStreamSettingsKey?.listen(this, false) { captureCameraStreamSet ->
            lastCaptureStreamSources = captureCameraStreamSet?.cameraVideoStreamSources?.toAutoflyFormat()
            _useCurrentVideoFeedStorageLensFlow.update {
                captureCameraStreamSet?.requestCurrentScreen == true
            }
            recomputeStorageLenses()
        }

        /* 16) auto turnoff LED while shooting */
        ledOffWhenShootingKey = CameraKey.KeyCameraAutoTurnOffLEDs.create(cameraIndex)
        ledOffWhenShootingKey?.listen(this, false) { enabled ->
            Timber.tag("SdkV5CameraImpl").d("Auto turn off LEDs: $enabled")
            _ledOffWhenShootingFlow.update {
                enabled?.isLedOffWhenShooting()
            }
        }

        // monitor video frames publishing
        startFrameListener(cameraIndex)

        // start the thermal listeners
        initThermalListeners(cameraIndex)

        // Called here as well as from the source callback, so lens listeners exist before the
        // first source report. Until then initLensListeners falls back to CAMERA_LENS_DEFAULT.
        initLensListeners()

        // The pull job starts only after every listener is registered. stopCameraListeners has
        // already cancelled any earlier camera refresh job.
        refreshCameraValues(cameraIndex)
    }

    /** Pull every camera attribute from the aircraft into its flow. */
    private fun refreshCameraValues(camera: ComponentIndexType) = startCameraRefresh {
        // Each pullCameraKey launches its own child of the refresh job. The pulls run
        // concurrently, are all cancelled with the job, and each applies its result only while
        // camera is still current.
        pullCameraKey(this, CameraKey.KeyCameraType, camera, "Camera type") { type ->
            _cameraTypeFlow.update { type?.name }
            // The camera type decides which lenses can be stored; re-fold the storage lenses.
            _availableStorageLensesFlow.update {
                type?.availableStorageLenses() ?: emptyList()
            }
            recomputeStorageLenses()
        }
        pullCameraKey(this, CameraKey.KeyCaptureCameraStreamSettings, camera, "Capture stream settings") { settings ->
            lastCaptureStreamSources = settings?.cameraVideoStreamSources?.toAutoflyFormat()
            _useCurrentVideoFeedStorageLensFlow.update {
                settings?.requestCurrentScreen == true
            }
            // These are the lens sources the capture stream settings expose
            // for storage; re-fold now that they have changed.
            recomputeStorageLenses()
        }
        // A null or unmapped pulled mode is skipped rather than published as UNKNOWN, unlike in
        // the listener.
        pullCameraKey(this, CameraKey.KeyCameraMode, camera, "Camera mode") {
            val mode = it?.toAutoflyCameraMode()
            // Once a written mode has been acknowledged, pulled values no longer override it.
            if (mode != null && !cameraModeWriteAcked) {
                _cameraModeFlow.update { mode }
            }
        }
        pullCameraKey(this, CameraKey.KeyCameraVideoStreamSourceRange, camera, "Lens range") { range ->
            _availableLensesFlow.update { range?.toAutoflyFormat() }
        }
        pullCameraKey(this, CameraKey.KeyCameraColor, camera, "Camera color") { color ->
            _cameraColorFlow.update { color?.toAutoflyLabel() }
        }
        // A null or unmapped lens changes nothing. Returning when the lens already equals the flow
        // avoids another initLensListeners, which would cancel the lens refresh that the listener
        // path already started.
        pullCameraKey(this, CameraKey.KeyCameraVideoStreamSource, camera, "Current lens") { lens ->
            val autoflyLens = lens?.toAutoflyFormat() ?: return@pullCameraKey
            // Don't replay what we already know.
            if (autoflyLens == _currentLensFlow.value) return@pullCameraKey
            _currentLensFlow.update { autoflyLens }
            initLensListeners()
            if (lens == CameraVideoStreamSourceType.INFRARED_CAMERA) {
                refreshThermalValues(camera)
            }
        }
        // Pull whether the camera turns its LEDs off while shooting.
        pullCameraKey(this, CameraKey.KeyCameraAutoTurnOffLEDs, camera, "Camera auto turn off LEDs") { msg ->
            _ledOffWhenShootingFlow.update { msg?.isLedOffWhenShooting() }
        }
    }

    /**
     * Cancel and launch happen under the instance lock, so at most one camera refresh job is
     * referenced at a time. The job runs on refreshScope, so its failures reach the scope's
     * handler without cancelling siblings.
     */
    @Synchronized
    private fun startCameraRefresh(block: suspend CoroutineScope.() -> Unit) {
        cameraRefreshJob?.cancel()
        cameraRefreshJob = refreshScope.launch(block = block)
    }

    /**
     * Called by stopCameraListeners. Clearing the reference leaves no job behind after a stop.
     */
    @Synchronized
    private fun cancelCameraRefresh() {
        cameraRefreshJob?.cancel()
        cameraRefreshJob = null
    }

    /**
     * Lens counterpart of startCameraRefresh, guarding lensRefreshJob with the same instance lock.
     */
    @Synchronized
    private fun startLensRefresh(block: suspend CoroutineScope.() -> Unit) {
        lensRefreshJob?.cancel()
        lensRefreshJob = refreshScope.launch(block = block)
    }

    /**
     * Called by stopLensListeners, which already holds the same lock; the JVM monitor is
     * re-entrant, so the nested call does not block.
     */
    @Synchronized
    private fun cancelLensRefresh() {
        lensRefreshJob?.cancel()
        lensRefreshJob = null
    }

    /** Launch a retried pull of the camera [key], applied while [camera] is still current. */
    private fun <T : Any> pullCameraKey(
        scope: CoroutineScope,
        key: DJIKeyInfo<T>,
        camera: ComponentIndexType,
        name: String,
        onSet: (T?) -> Unit,
    ) {
        // With logNotReady set, giving up is logged as a warning. Each pull is a separate child of
        // scope, so pulls do not wait on each other.
        scope.launch {
            retryPull(
                name = "$name on $camera",
                isCurrent = { isCurrentCamera(camera) },
                logNotReady = true,
                call = { PullCameraKeyCall(key, camera)() },
                onSuccess = onSet,
            )
        }
    }

    /** Launch a retried pull of [key] for [lens], applied while that lens is still current. */
    internal fun <T : Any> CoroutineScope.pullLensKey(
        key: DJIKeyInfo<T>,
        camera: ComponentIndexType,
        lens: CameraLensType,
        onSet: (T?) -> Unit,
    ) {
        // This is an internal extension so the top-level refreshLensValues can launch lens pulls
        // into the job's scope. Giving up is logged only at debug level.
        launch {
            retryPull(
                name = "$key on $camera/$lens",
                isCurrent = { isCurrentLens(camera, lens) },
                logNotReady = false,
                call = { PullLensKeyCall(key, camera, lens)() },
                onSuccess = onSet,
            )
        }
    }

    /**
     * Pull a value with [call], retrying after each delay in [REFRESH_RETRY_DELAYS_MS] until it
     * succeeds, the scope is no longer active, or [isCurrent] turns false. On success the value
     * is handed to [onSuccess] if [isCurrent] still holds. Giving up is logged as a warning when
     * [logNotReady] is set.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> CoroutineScope.retryPull(
        name: String,
        isCurrent: () -> Boolean,
        logNotReady: Boolean,
        call: suspend () -> Result<T>,
        onSuccess: (T) -> Unit
    ) {
        // attempt indexes REFRESH_RETRY_DELAYS_MS. With three delays: call 1 fails, wait 0 ms;
        // call 2 fails, wait 500 ms; call 3 fails, wait 2000 ms; call 4 fails and getOrNull(3) is
        // null, so the pull logs and stops after four calls and about 2.5 s of waiting.
        var attempt = 0
        try {
            while (isActive) {
                // Checked before every call, so a pull whose camera or lens stopped being current
                // ends silently, without logging.
                if (!isCurrent()) return
                val result = call()
                if (result.isSuccess) {
                    // Only a successful result reaches this branch, so a null here means the
                    // device reported null rather than a failure.
                    val value = result.getOrNull()
                    Timber.tag("SdkV5CameraImpl").d("$name: $value")
                    // Checked again because call() suspends, and the camera or lens may have
                    // changed meanwhile. A stale value is dropped rather than applied.
                    if (isCurrent()) {
                        onSuccess(value as T)
                    }
                    return
                }
                val delayMs = REFRESH_RETRY_DELAYS_MS.getOrNull(attempt)
                if (delayMs == null) {
                    val message = "$name unavailable after ${REFRESH_RETRY_DELAYS_MS.size} retries: " +
                        result.exceptionOrNull()?.message
                    if (logNotReady) {
                        Timber.tag("SdkV5CameraImpl").w(message)
                    } else {
                        Timber.tag("SdkV5CameraImpl").d(message)
                    }
                    return
                }
                attempt++
                delay(delayMs)
            }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the refresh job ends the pull instead of being logged as a
            // failure.
            throw e
        } catch (e: Throwable) {
            // Any other throwable, including one raised inside onSuccess, is logged and ends this
            // pull without reaching the scope's exception handler.
            Timber.tag("SdkV5CameraImpl").w(e, "$name pull failed")
        }
    }

    /**
     * Recompute [_storageLensesFlow] from the cached lens sources + current camera type.
     * Does NOT clear [lastCaptureStreamSources] — callers manage that lifecycle.
     */
    private fun recomputeStorageLenses() {
        // Reads the type from _cameraTypeFlow rather than taking it as a parameter, so callers
        // must publish a new type before calling, as the type listener and type pull do.
        val type = _cameraTypeFlow.value
        // Sources that map to no storage lens for this type are dropped, and sources that map to
        // the same lens collapse into one. Null sources give null, not an empty list.
        _storageLensesFlow.update { lastCaptureStreamSources?.mapNotNull { it.toStorageLensSource(type) }?.distinct() }
    }

    /** Returns true if the given camera component index is the one currently active. */
    private fun isCurrentCamera(camera: ComponentIndexType): Boolean {
        // Uses the same LEFT_OR_MAIN fallback as initCameraListeners and initLensListeners. If
        // they differed, pulls launched for the fallback camera would always be dropped.
        val current = currentCamera?.let { ComponentIndexType.entries.getOrNull(it) }
            ?: ComponentIndexType.LEFT_OR_MAIN
        return current == camera
    }

    /** Returns true if the given lens type is the one currently active on the active camera. */
    private fun isCurrentLens(camera: ComponentIndexType, lens: CameraLensType): Boolean {
        if (!isCurrentCamera(camera)) return false
        // Uses the same CAMERA_LENS_DEFAULT fallback as initLensListeners, so pulls made for the
        // fallback lens still count as current.
        val current = currentLens?.toCameraVideoStreamSource()?.toLensType() ?: CameraLensType.CAMERA_LENS_DEFAULT
        return current == lens
    }

    /**
     * Subscribe to live YUV420_888 frames of [camera] to track the video feed dimensions.
     * No-op if a listener for the same [camera] is already registered.
     */
    private fun startFrameListener(camera: ComponentIndexType) {
        // A listener already on this camera is kept as is. Any other case goes through
        // stopFrameListener, which also nulls the published frame size.
        if (frameListenerCamera == camera && frameListener != null) return
        stopFrameListener()
        // Without an SDK instance or stream manager, nothing is registered and both fields stay
        // null.
        val cameraStreamManager = MediaDataCenter.getInstance()?.cameraStreamManager ?: return
        val listener = ICameraStreamManager.CameraFrameListener { _, _, _, width, height, _ ->
            if (width > 0 && height > 0) {
                _videoFrameSizeFlow.update { Pair(width, height) }
            }
        }
        // An exception from addFrameListener is caught here. The fields then stay null, so the
        // next call tries again.
        val added = runCatching {
            cameraStreamManager.addFrameListener(
                camera,
                ICameraStreamManager.FrameFormat.YUV420_888,
                listener
            )
        }.isSuccess
        if (!added) return
        frameListener = listener
        frameListenerCamera = camera
    }

    /** Remove the active frame listener and clear [_videoFrameSizeFlow]. */
    private fun stopFrameListener() {
        // Removal errors are swallowed, so the fields and the size flow are always reset.
        frameListener?.let { listener ->
            runCatching {
                MediaDataCenter.getInstance()?.cameraStreamManager?.removeFrameListener(listener)
            }
        }
        frameListener = null
        frameListenerCamera = null
        _videoFrameSizeFlow.update { null }
    }

    /**
     * Cancels every registered listener, then clears the keys and returns all cached state and
     * flows to their initial values. After this, a later initCameraListeners starts from the same
     * state as a fresh instance.
     */
    private fun stopCameraListeners() {
        // The refresh job is cancelled before the keys, so its pulls stop retrying while the flows
        // below are being reset.
        cancelCameraRefresh()
        cameraTypeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraModeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraVideoStreamSourceKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraVideoStreamSourceRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isRecordingKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isShootingPhotoKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        recordingTimeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraShootingContinuousPhotosKey?.let {
            KeyManager.getInstance().cancelListen(it, this)
        }
        cameraShootingPhotoPanoramaKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        shootPhotoNotAllowedKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        sdCardStateKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        ssdOperationStateKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraColorKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        cameraStorageInfosKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        captureCameraStreamSettingsKey?.let {
            KeyManager.getInstance().cancelListen(
                it,
                this
            )
        }
        ledOffWhenShootingKey?.let {
            KeyManager.getInstance().cancelListen(
                it,
                this
            )
        }
        // Keys are nulled only after every cancel, and the null fields then mark that nothing is
        // registered for the camera.
        cameraTypeKey = null
        cameraModeKey = null
        isRecordingKey = null
        recordingTimeKey = null
        isShootingPhotoKey = null
        cameraVideoStreamSourceKey = null
        cameraVideoStreamSourceRangeKey = null
        cameraShootingContinuousPhotosKey = null
        cameraShootingPhotoPanoramaKey = null
        shootPhotoNotAllowedKey = null
        sdCardStateKey = null
        ssdOperationStateKey = null
        cameraColorKey = null
        cameraStorageInfosKey = null
        captureCameraStreamSettingsKey = null
        ledOffWhenShootingKey = null
        // The alert inputs return to their defaults together with _cameraAlertFlow going to None,
        // so the next recomputeAlert starts from no alert.
        shootPhotoNotAllowed = false
        sdCardState = CameraSDCardState.UNKNOWN
        ssdOperationState = SSDOperationState.UNKNOWN
        _cameraColorFlow.update { null }
        _cameraStorageInfoFlow.update { null }
        _ledOffWhenShootingFlow.update { null }
        stopFrameListener()
        _cameraAlertFlow.update { CameraAlert.None }
        _cameraTypeFlow.update { null }
        _cameraModeFlow.update { AutoflyCameraMode.UNKNOWN }
        // Clearing the acknowledgement lets pulled modes update the mode flow again for the next
        // camera.
        cameraModeWriteAcked = false
        _isShootingPhotoFlow.update { false }
        _isShootingContinuousPhotoFlow.update { false }
        _currentLensFlow.update { AutoflyCameraVideoStreamSource.UNKNOWN }
        _availableLensesFlow.update { null }
        _availableStorageLensesFlow.update { null }
        _isRecordingFlow.update { false }
        _recordingTimeSecondsFlow.update { null }
        // Besides the two capture callbacks, this is the only writer of the cached sources, and it
        // clears them together with the storage lens flow.
        lastCaptureStreamSources = null
        _storageLensesFlow.update { null }
        _useCurrentVideoFeedStorageLensFlow.update { false }
    }

    /**
     * (Re)initialise all thermal listeners + defaults for [camera]. Idempotent: a repeat call
     * for the same camera only re-reads values, while a call for a different camera tears the
     * old listeners down first.
     */
    private fun initThermalListeners(camera: ComponentIndexType) {
        // All thermal keys are created together, so a non-null display mode key shows that the
        // full set is registered for thermalListenersCamera.
        if (thermalListenersCamera == camera && thermalDisplayModeKey != null) {
            refreshThermalValues(camera)
            return
        }
        stopThermalListeners()
        thermalListenersCamera = camera
        // The keys always target the thermal lens of camera, whichever lens is currently shown, so
        // thermal values keep flowing while another lens is selected.
        val lens = CameraLensType.CAMERA_LENS_THERMAL

        thermalDisplayModeKey = CameraKey.KeyThermalDisplayMode.createCamera(camera, lens).also {
            // Any mode other than PIP, including null, gives false.
            it.listen(this, false) { mode ->
                _thermalPipEnabledFlow.update { mode == ThermalDisplayMode.PIP }
            }
        }

        thermalSpotTempKey =
            CameraKey.KeyThermalSpotMetersureTemperature.createCamera(camera, lens)
                .also { it.listen(this, false) { temp -> _thermalSpotTemperatureFlow.update { temp } } }

        thermalRegionTempKey =
            CameraKey.KeyThermalRegionMetersureTemperature.createCamera(camera, lens)
                .also {
                    it.listen(this, false) { temp ->
                        _thermalRegionTemperatureFlow.update {
                            // A null reading clears the region. Absent min or max points become
                            // null pairs, while the three temperatures pass through unchanged.
                            temp?.let { t ->
                                AutoflyThermalRegion(
                                    averageC = t.averageAreaTemperature,
                                    minC = t.minAreaTemperature,
                                    maxC = t.maxAreaTemperature,
                                    minPoint = t.minTemperaturePoint?.let { p ->
                                        p.x to p.y
                                    },
                                    maxPoint = t.maxTemperaturePoint?.let { p ->
                                        p.x to p.y
                                    }
                                )
                            }
                        }
                    }
                }

        thermalPaletteKey =
            CameraKey.KeyThermalPalette.createCamera(camera, lens).also {
                it.listen(this, false) { palette ->
                    _currentThermalPaletteFlow.update { palette.toAutoflyThermalPalette() }
                }
            }

        thermalPaletteRangeKey =
            CameraKey.KeyThermalPaletteRange.createCamera(camera, lens).also {
                it.listen(this, false) { range ->
                    _thermalPalettesFlow.update {
                        // A null range becomes an empty list, the same as the flow's start value.
                        range?.map { p -> p.toAutoflyThermalPalette() } ?: emptyList()
                    }
                }
            }

        isothermEnabledKey =
            CameraKey.KeyThermalIsothermEnabled.createCamera(camera, lens).also {
                it.listen(this, false) { enabled ->
                    _isothermEnabledFlow.update { enabled == true }
                }
            }

        isothermLowerKey =
            CameraKey.KeyThermalIsothermLowerValue.createCamera(camera, lens).also {
                // Each bound is stored and then the pair is recomputed, so a change to one bound
                // republishes with the other bound's last value.
                it.listen(this, false) { value ->
                    isothermLower = value?.toFloat()
                    recomputeIsothermRange()
                }
            }

        isothermUpperKey =
            CameraKey.KeyThermalIsothermUpperValue.createCamera(camera, lens).also {
                it.listen(this, false) { value ->
                    isothermUpper = value?.toFloat()
                    recomputeIsothermRange()
                }
            }

        // A first full setup also pulls the current values, because the listeners only report
        // later changes or initial callbacks.
        refreshThermalValues(camera)
    }

    /**
     * One-off pull of the palette range, the active palette and the isotherm state for
     * [camera]. The isotherm unit is set to PERCENTAGE first, then the bounds are read into
     * [isothermLower]/[isothermUpper].
     */
    private fun refreshThermalValues(camera: ComponentIndexType) {
        val lens = CameraLensType.CAMERA_LENS_THERMAL

        // Pull the palette range, and the currently-active palette, so the colour selector
        // can reflect them.
        CameraKey.KeyThermalPaletteRange.getCamera(camera, lens) { list, e ->
            Timber.tag("SdkV5CameraImpl").d("Thermal palette range on $camera: ${list?.size ?: e}")
            // On error the palette list is left as it was. A null list without an error empties
            // it.
            if (e != null) {
                return@getCamera
            }
            val palettes = list?.map { p -> p.toAutoflyThermalPalette() } ?: emptyList()
            _thermalPalettesFlow.update { palettes }
        }
        // A null palette leaves the current one unchanged, and the error argument is ignored.
        CameraKey.KeyThermalPalette.getCamera(camera, lens) { palette, _ ->
            if (palette != null) {
                _currentThermalPaletteFlow.update { palette.toAutoflyThermalPalette() }
            }
        }
        // Seed the current isotherm enabled state.
        CameraKey.KeyThermalIsothermEnabled.getCamera(camera, lens) { enabled, _ ->
            if (enabled != null) _isothermEnabledFlow.update { enabled }
        }
        // The bounds are read only inside the success callback of the unit write, so they are
        // never read before that write is acknowledged. A failed write skips both reads and leaves
        // the bounds as they were.
        CameraKey.KeyThermalIsothermUnit.setCamera(camera, lens, ThermalIsothermUnit.PERCENTAGE) { e ->
            if (e != null) {
                Timber.tag("SdkV5CameraImpl").d("Thermal isotherm unit set failed: $e")
                return@setCamera
            }
            CameraKey.KeyThermalIsothermLowerValue.getCamera(camera, lens) { value, _ ->
                if (value != null) {
                    isothermLower = value.toFloat()
                    recomputeIsothermRange()
                }
            }
            CameraKey.KeyThermalIsothermUpperValue.getCamera(camera, lens) { value, _ ->
                if (value != null) {
                    isothermUpper = value.toFloat()
                    recomputeIsothermRange()
                }
            }
        }
    }

    /**
     * For example, lower 20 and upper 80 give 20f to 80f. If either bound is null, the flow
     * becomes null even if it held a pair before.
     */
    private fun recomputeIsothermRange() {
        val lower = isothermLower
        val upper = isothermUpper
        _isothermRangeFlow.update {
            if (lower != null && upper != null) lower to upper else null
        }
    }

    /**
     * Clearing thermalListenersCamera makes the next initThermalListeners do a full setup instead
     * of only a refresh.
     */
    private fun stopThermalListeners() {
        thermalDisplayModeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalSpotTempKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalRegionTempKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalPaletteKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        thermalPaletteRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isothermEnabledKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isothermLowerKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        isothermUpperKey?.let { KeyManager.getInstance().cancelListen(it, this) }

        thermalDisplayModeKey = null
        thermalSpotTempKey = null
        thermalRegionTempKey = null
        thermalPaletteKey = null
        thermalPaletteRangeKey = null
        isothermEnabledKey = null
        isothermLowerKey = null
        isothermUpperKey = null
        isothermLower = null
        isothermUpper = null
        thermalListenersCamera = null

        // Each flow returns to its declared initial value: false, null or an empty list.
        _thermalPipEnabledFlow.update { false }
        _thermalSpotTemperatureFlow.update { null }
        _thermalRegionTemperatureFlow.update { null }
        _thermalPalettesFlow.update { emptyList() }
        _currentThermalPaletteFlow.update { null }
        _isothermEnabledFlow.update { false }
        _isothermRangeFlow.update { null }
    }

    // Attaches the camera key listeners for the current camera and lens and pushes each
    // received value into its state flow or field, then refreshes the lens values.
    private fun initLensListeners() {
        // Always starts from a clean state, because stopLensListeners cancels the lens refresh and
        // resets every lens flow and cache.
        stopLensListeners()

        Timber.tag("SdkV5CameraImpl").d(
            "Init lens listeners for camera: ${currentCamera}, lens: ${currentLens}"
        )
        // The camera and lens are fixed for this round. Every key below and the pull job use these
        // two values, and isCurrentLens drops pulled results once the selection moves on.
        val camera = currentCamera?.let { ComponentIndexType.entries.getOrNull(it) }
            ?: ComponentIndexType.LEFT_OR_MAIN
        val lens = currentLens?.toCameraVideoStreamSource()?.toLensType()
            ?: CameraLensType.CAMERA_LENS_DEFAULT

        photoRatioKey = KeyPhotoRatio.createCamera(camera, lens)
        photoRatioKey?.listen(this) { photoRatio ->
            _photoRatioFlow.update { photoRatio?.toAutoflyPhotoRatio() }
        }

        photoRatioRangeKey = KeyPhotoRatioRange.createCamera(camera, lens)
        photoRatioRangeKey?.listen(this) { range ->
            _photoRatioRangeFlow.update {
                // SDK ratios with no Autofly equivalent are dropped, and several SDK values that
                // map to the same ratio collapse into one. A null range sets the flow to an empty
                // list.
                range?.mapNotNull { photoRatio -> photoRatio.toAutoflyPhotoRatio() }?.distinct().orEmpty()
            }
        }

        photoFileFormatKey = KeyPhotoFileFormat.createCamera(camera, lens)
        // A null or unmapped format publishes JPEG, the flow's start value.
        photoFileFormatKey?.listen(this) { format ->
            _photoFormatFlow.update { format?.toAutoflyFormat() ?: AutoflyPhotoFormat.JPEG }
        }

        photoFileFormatRangeKey = KeyPhotoFileFormatRange.createCamera(camera, lens)
        photoFileFormatRangeKey?.listen(this) { range ->
            _photoFormatRangeFlow.update {
                range?.mapNotNull { it.toAutoflyFormat() }?.distinct().orEmpty()
            }
        }

        videoResolutionKey = KeyVideoResolutionFrameRate.createCamera(camera, lens)
        // A null value clears both resolution and frame rate together.
        videoResolutionKey?.listen(this) { resolutionFrameRate ->
            _videoResolutionFlow.update { resolutionFrameRate?.resolution?.toAutoflyFormat() }
            _videoFrameRateFlow.update { resolutionFrameRate?.frameRate?.toAutoflyFormat() }
        }

        videoResolutionRangeKey = KeyVideoResolutionFrameRateRange.createCamera(camera, lens)
        // Resolutions and frame rates are taken separately from the same list, and each is
        // deduplicated. The two ranges can therefore differ in length and are not paired by index.
        videoResolutionRangeKey?.listen(this) { range ->
            _videoResolutionRangeFlow.update {
                range?.mapNotNull { it?.resolution?.toAutoflyFormat() }?.distinct().orEmpty()
            }
            _videoFrameRateRangeFlow.update {
                range?.mapNotNull { it?.frameRate?.toAutoflyFormat() }?.distinct().orEmpty()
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
            // The key is stored in the field that matches isThermal, so stopLensListeners cancels
            // it through that field.
            if (lens == CameraLensType.CAMERA_LENS_THERMAL) {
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
            // Dividing the Int by a Float constant yields a Float, so a raw 183 gives 18.3f.
            it?.listen(this) { focalLength ->
                _focalLengthFlow.update { focalLength?.div(FOCAL_LENGTH_UNIT_DIVISOR) }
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
        // The value and range listeners each store their half and call the same recompute.
        // Whichever arrives second produces a real index, and until then the index stays -1. ISO,
        // aperture and shutter below follow the same pattern.
        exposureCompensationKey?.listen(this) {
            currentEv = it
            recomputeEv()
        }
        exposureCompensationRangeKey = KeyExposureCompensationRange.createCamera(camera, lens)
        exposureCompensationRangeKey?.listen(this) {
            // A null range is stored as an empty list, which makes the labels empty and the index
            // -1.
            evRange = it.orEmpty()
            recomputeEv()
        }

        // Exposure Mode & Range
        exposureModeKey = KeyExposureMode.createCamera(camera, lens)
        exposureModeKey?.listen(this) { item ->
            _exposureModeFlow.update { item?.toAutoflyExposureMode() ?: AutoflyExposureMode.UNKNOWN }
        }
        exposureModeRangeKey = KeyExposureModeRange.createCamera(camera, lens)
        // UNKNOWN entries are dropped and duplicates removed, matching the pulled range in
        // refreshLensValues.
        exposureModeRangeKey?.listen(this) { range ->
            _exposureModeRangeFlow.update {
                range
                    ?.map { it.toAutoflyExposureMode() }
                    ?.filterNot { it == AutoflyExposureMode.UNKNOWN }
                    ?.distinct()
                    .orEmpty()
            }
        }

        // ISO
        isoKey = KeyISO.createCamera(camera, lens)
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

        zoomRatiosRangeKey = if (isThermal) {
            KeyThermalZoomRatiosRange
        } else {
            KeyCameraZoomRatiosRange
        }.createCamera(camera, lens)
        // For example, gears [1, 2, 7] give zoomGearsFlow [1f, 2f, 7f] and zoomRangeFlow 1f..7f.
        // Null or empty gears give an empty list and a null range, and the range uses min and max,
        // so it holds even for an unsorted list.
        zoomRatiosRangeKey?.listen(this) { range ->
            val gears = range?.gears?.map { it.toFloat() }.orEmpty()
            _zoomGearsFlow.update { gears }
            _zoomRangeFlow.update {
                val min = gears.minOrNull()
                val max = gears.maxOrNull()
                if (min != null && max != null) min..max else null
            }
        }

        // Each of the three focus ring keys stores its raw Int and recomputes, so the state
        // updates on any single change.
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

        // Listeners are registered before the pull job starts, so both may write the same flow.
        // Each write carries a complete value, so the later one wins.
        refreshLensValues(camera, lens)
    }

    // Stops listening to every lens key and resets the cached camera state and flows.
    @Synchronized
    private fun stopLensListeners() {
        // Holds the instance lock like the refresh helpers, so a lens refresh start cannot
        // interleave with this teardown. The nested cancelLensRefresh re-enters the same lock.
        cancelLensRefresh()
        photoRatioKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        photoRatioRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        photoFileFormatKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        photoFileFormatRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        videoResolutionKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        videoResolutionRangeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        // Both zoom fields and both focal-length fields are cancelled, because either one of each
        // pair may be in use.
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

        // The caches return to the values the recompute methods treat as unknown: null values and
        // empty ranges.
        currentEv = null
        evRange = emptyList()
        currentIso = null
        isoRange = emptyList()
        currentAperture = null
        apertureRange = emptyList()
        currentShutter = null
        shutterRange = emptyList()

        manualFocusMin = null
        manualFocusMax = null
        manualFocusValue = null

        _photoRatioFlow.update { null }
        _photoRatioRangeFlow.update { emptyList() }
        _photoFormatFlow.update { AutoflyPhotoFormat.JPEG }
        _photoFormatRangeFlow.update { emptyList() }
        _videoResolutionFlow.update { null }
        _videoResolutionRangeFlow.update { emptyList() }
        _videoFrameRateFlow.update { null }
        _videoFrameRateRangeFlow.update { emptyList() }
        _currentZoomFlow.update { null }
        _focalLengthFlow.update { null }
        _focusModeFlow.update { AutoflyFocusMode.UNKNOWN }
        _aeLockedFlow.update { false }
        _evLabelsFlow.update { emptyList() }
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

    /**
     * Pulls the value range and current setting of all four exposure params
     * for the given lens and republishes them.
     */
    private fun refreshLensValues(camera: ComponentIndexType, lens: CameraLensType) {
        // The job first launches retried pulls of every lens key as children, then reads the four
        // exposure parameters directly. The three-argument call below resolves to the top-level
        // extension, not back to this two-argument method.
        startLensRefresh {
            // Retried pulls of every lens key run as children of this job.
            refreshLensValues(this, camera, lens)
            // These getValue reads run in the job's own coroutine on the IO dispatcher. Unlike the
            // retried pulls, they are not checked against isCurrentLens before being applied.
            val keyManager = KeyManager.getInstance()
            // Each pull is wrapped so a failure for one param doesn't abort the others.
            runCatching {
                // The range is stored before the value, so the recompute sees both new halves
                // together. A null range is stored as empty.
                evRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyExposureCompensationRange, camera, lens)
                ) ?: emptyList()
                currentEv = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyExposureCompensation, camera, lens)
                )
                recomputeEv()
            }
            runCatching {
                isoRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyISORange, camera, lens)
                ) ?: emptyList()
                currentIso = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyISO, camera, lens)
                )
                recomputeIso()
            }
            runCatching {
                apertureRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyCameraApertureRange, camera, lens)
                ) ?: emptyList()
                currentAperture = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyAperture, camera, lens)
                )
                recomputeAperture()
            }
            runCatching {
                shutterRange = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyShutterSpeedRange, camera, lens)
                ) ?: emptyList()
                currentShutter = keyManager.getValue(
                    KeyTools.createCameraKey(CameraKey.KeyShutterSpeed, camera, lens)
                )
                recomputeShutter()
            }
        }
    }

    /**
     * Example: min 0, max 1000 and value 250 give (250 * 100) / 1000 = 25. Integer division
     * truncates, so 259 also gives 25, and 1200 gives 120, clamped to 100. If any input is null,
     * or max is not above min, the percent is null but the raw values are still published.
     */
    internal fun recomputeManualFocus() {
        val min = manualFocusMin
        val max = manualFocusMax
        val value = manualFocusValue
        val percent = if (
            min != null && max != null && value != null && max > min
        ) {
            (((value - min) * 100) / (max - min)).coerceIn(0, 100)
        } else null
        _manualFocusStateFlow.update {
            AutoflyManualFocusState(
                minValue = min,
                maxValue = max,
                ringValue = value,
                ringValuePercent = percent,
            )
        }
    }

    /**
     * indexOf compares label strings, so the current value is found by its label, not by the SDK
     * value. The first matching label wins, and a current value absent from the range gives -1.
     */
    internal fun recomputeEv() {
        val labels = evRange.mapNotNull { it.toEvLabel() }
        val current = currentEv?.toEvLabel()
        val index = if (current != null) labels.indexOf(current) else -1
        _evLabelsFlow.update { labels }
        _evIndexFlow.update { index }
    }

    /**
     * Packs the labels, the selected index and the position of the AUTO label into one
     * AutoflyValueRange. Aperture and shutter below do the same with their own label functions.
     */
    internal fun recomputeIso() {
        _isoRangeFlow.update {
            val labels = isoRange.mapNotNull { iso -> iso.toIsoLabel() }
            buildValueRange(
                labels,
                currentIso?.toIsoLabel(),
            )
        }
    }

    internal fun recomputeAperture() {
        _apertureRangeFlow.update {
            val labels = apertureRange.mapNotNull { aperture -> aperture.toApertureLabel() }
            buildValueRange(
                labels,
                currentAperture?.toApertureLabel(),
            )
        }
    }

    internal fun recomputeShutter() {
        _shutterRangeFlow.update {
            val labels = shutterRange.mapNotNull { shutter -> shutter.toShutterLabel() }
            buildValueRange(
                labels,
                currentShutter?.toShutterLabel(),
            )
        }
    }

    /**
     * Example: labels ["AUTO", a, b] with current label b give selectedIndex 2 and autoIndex 0.
     * Without an "AUTO" label autoIndex is -1, and a null current label gives selectedIndex -1.
     */
    private fun buildValueRange(
        labels: List<String>,
        currentLabel: String?,
    ): AutoflyValueRange = AutoflyValueRange(
        labels = labels,
        selectedIndex = if (currentLabel != null) labels.indexOf(currentLabel) else -1,
        autoIndex = labels.indexOf("AUTO"),
    )

    /**
     * Example: with shootPhotoNotAllowed false, SD FULL and SSD NOT_FOUND, the SD branch matches
     * first and the alert is StorageFull. The SSD checks only apply when the SD state matches none
     * of its branches.
     */
    private fun recomputeAlert() {
        // Priority order: shoot restriction > SD card issues > SSD issues > none.
        val newAlert = when {
            shootPhotoNotAllowed -> CameraAlert.ShootPhotoNotAllowed
            sdCardState == CameraSDCardState.NOT_INSERTED -> CameraAlert.StorageNotInserted
            sdCardState == CameraSDCardState.FULL -> CameraAlert.StorageFull
            sdCardState == CameraSDCardState.FORMAT_NEEDED ||
                sdCardState == CameraSDCardState.INVALID_FILE_SYSTEM -> CameraAlert.StorageFormatNeeded
            sdCardState == CameraSDCardState.FORMATTING -> CameraAlert.StorageFormatting
            sdCardState == CameraSDCardState.WRITING_SLOWLY ||
                sdCardState == CameraSDCardState.SLOW -> CameraAlert.StorageWritingSlow
            sdCardState == CameraSDCardState.UNKNOWN_ERROR ||
                sdCardState == CameraSDCardState.INVALID -> CameraAlert.StorageError
            ssdOperationState == SSDOperationState.NOT_FOUND -> CameraAlert.SsdNotAvailable
            // Both a full SD card and a full SSD map to the same StorageFull alert, so collectors
            // cannot tell them apart.
            ssdOperationState == SSDOperationState.FULL -> CameraAlert.StorageFull
            ssdOperationState == SSDOperationState.FORMATTING_REQUIRED ||
                ssdOperationState == SSDOperationState.INVALID_FILE_SYSTEM -> CameraAlert.StorageFormatNeeded
            ssdOperationState == SSDOperationState.FORMATTING -> CameraAlert.StorageFormatting
            ssdOperationState == SSDOperationState.STATE_ERROR -> CameraAlert.StorageError
            else -> CameraAlert.None
        }
        _cameraAlertFlow.update { newAlert }
    }
}

/**
 * Launches one retried pull per lens key into scope, each applied only while camera and lens stay
 * current. As an extension outside the class it can reach only internal members, so the flows and
 * caches it writes are internal. Each pull writes the same target as the matching listener in
 * initLensListeners.
 */
internal fun SdkV5DeviceCameraContractImpl.refreshLensValues(
    scope: CoroutineScope,
    camera: ComponentIndexType,
    lens: CameraLensType
) {

    // A null or unmapped ratio publishes null, as in the listener.
    scope.pullLensKey(CameraKey.KeyPhotoRatio, camera, lens) { ratio ->
        _photoRatioFlow.value = ratio?.toAutoflyPhotoRatio()
    }
    scope.pullLensKey(CameraKey.KeyPhotoRatioRange, camera, lens) { ratios ->
        _photoRatioRangeFlow.value = ratios?.mapNotNull { it.toAutoflyPhotoRatio() }?.distinct().orEmpty()
    }
    scope.pullLensKey(CameraKey.KeyPhotoFileFormat, camera, lens) { fmt ->
        _photoFormatFlow.value = fmt?.toAutoflyFormat() ?: AutoflyPhotoFormat.JPEG
    }
    scope.pullLensKey(CameraKey.KeyPhotoFileFormatRange, camera, lens) { fmts ->
        _photoFormatRangeFlow.value = fmts?.mapNotNull { it!!.toAutoflyFormat() }?.distinct().orEmpty()
    }
    scope.pullLensKey(CameraKey.KeyVideoResolutionFrameRate, camera, lens) { v ->
        _videoResolutionFlow.value = v?.resolution?.toAutoflyFormat()
        _videoFrameRateFlow.value = v?.frameRate?.toAutoflyFormat()
    }
    scope.pullLensKey(CameraKey.KeyVideoResolutionFrameRateRange, camera, lens) { range ->
        _videoResolutionRangeFlow.value = range
            ?.mapNotNull { it?.resolution?.toAutoflyFormat() }
            ?.distinct()
            .orEmpty()
        _videoFrameRateRangeFlow.value = range
            ?.mapNotNull { it?.frameRate?.toAutoflyFormat() }
            ?.distinct()
            .orEmpty()
    }
    // Focus and auto-exposure lock
    scope.pullLensKey(CameraKey.KeyCameraFocusMode, camera, lens) { mode ->
        _focusModeFlow.value = mode.toAutoflyFocusMode()
    }
    // In this and the next pull, a null report counts as false.
    scope.pullLensKey(CameraKey.KeyAELockEnabled, camera, lens) { locked ->
        _aeLockedFlow.value = locked == true
    }
    scope.pullLensKey(CameraKey.KeyIsAFCSupported, camera, lens) { supported ->
        _afcSupportedFlow.value = supported == true
    }

    // Exposure mode + sub-params
    scope.pullLensKey(CameraKey.KeyExposureMode, camera, lens) { mode ->
        _exposureModeFlow.value = mode?.toAutoflyExposureMode()
            ?: AutoflyExposureMode.UNKNOWN
    }
    // UNKNOWN modes are removed and duplicates collapsed before publishing.
    scope.pullLensKey(CameraKey.KeyExposureModeRange, camera, lens) { modes ->
        _exposureModeRangeFlow.value = modes
            ?.map { it!!.toAutoflyExposureMode() }
            ?.filter { it != AutoflyExposureMode.UNKNOWN }
            ?.distinct()
            .orEmpty()
    }
    // EV, ISO, aperture and shutter each pull their value and range separately. Each half calls
    // the shared recompute, so the order in which pulls finish does not change the final result.
    scope.pullLensKey(CameraKey.KeyExposureCompensation, camera, lens) { ev ->
        currentEv = ev
        recomputeEv()
    }
    scope.pullLensKey(CameraKey.KeyExposureCompensationRange, camera, lens) { l ->
        evRange = l ?: emptyList()
        recomputeEv()
    }
    scope.pullLensKey(CameraKey.KeyISO, camera, lens) { iso ->
        currentIso = iso
        recomputeIso()
    }
    scope.pullLensKey(CameraKey.KeyISORange, camera, lens) { l ->
        isoRange = l ?: emptyList()
        recomputeIso()
    }
    scope.pullLensKey(CameraKey.KeyAperture, camera, lens) { ap ->
        currentAperture = ap
        recomputeAperture()
    }
    scope.pullLensKey(CameraKey.KeyCameraApertureRange, camera, lens) { l ->
        apertureRange = l ?: emptyList()
        recomputeAperture()
    }
    scope.pullLensKey(CameraKey.KeyShutterSpeed, camera, lens) { s ->
        currentShutter = s
        recomputeShutter()
    }
    scope.pullLensKey(CameraKey.KeyShutterSpeedRange, camera, lens) { l ->
        shutterRange = l ?: emptyList()
        recomputeShutter()
    }

    // Manual-focus ring raw values
    scope.pullLensKey(CameraKey.KeyCameraFocusRingMinValue, camera, lens) { v ->
        manualFocusMin = v
        recomputeManualFocus()
    }
    scope.pullLensKey(CameraKey.KeyCameraFocusRingMaxValue, camera, lens) { v ->
        manualFocusMax = v
        recomputeManualFocus()
    }
    scope.pullLensKey(CameraKey.KeyCameraFocusRingValue, camera, lens) { v ->
        manualFocusValue = v
        recomputeManualFocus()
    }

    val isThermal = lens == CameraLensType.CAMERA_LENS_THERMAL

    // The thermal lens uses its own zoom, focal-length and range keys, chosen with the same
    // isThermal test as in initLensListeners.
    scope.pullLensKey(if (isThermal) CameraKey.KeyThermalZoomRatios else CameraKey.KeyCameraZoomRatios, camera, lens) { r ->
        _currentZoomFlow.value = r?.toFloat()
    }
    // Focal length is reported in tenths of a millimetre
    scope.pullLensKey(if (isThermal) CameraKey.KeyThermalFocalLength else CameraKey.KeyCameraZoomFocalLength, camera, lens) { raw ->
        _focalLengthFlow.value = raw?.let { it.toInt() / 10f }
    }

    // Gears and range are derived as in the listener: gears in device order, and the range from
    // their min and max, or null when there are no gears.
    scope.pullLensKey(if (isThermal) CameraKey.KeyThermalZoomRatiosRange else CameraKey.KeyCameraZoomRatiosRange, camera, lens) { range ->
        val gears = range?.gears?.map(Int::toFloat) ?: emptyList()
        _zoomGearsFlow.value = gears

        val min = gears.minOrNull()
        val max = gears.maxOrNull()
        _zoomRangeFlow.value = if (min != null && max != null) min..max else null
    }
}
