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
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import dji.sdk.keyvalue.key.DJIKey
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
import dji.sdk.keyvalue.value.camera.VideoResolutionFrameRate
import dji.sdk.keyvalue.value.camera.ZoomRatiosRange
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.interfaces.ICameraStreamManager
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Camera state is exposed as read-only StateFlow/SharedFlow views over private mutable flows, so
 * only this class can change the values.
 */
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    /**
     * Both jobs start as null.
     */
    private var cameraRefreshJob: Job? = null
    private var lensRefreshJob: Job? = null

    companion object {
        private const val TAG = "SdkV5CameraImpl"
        /**
         * Dividing a raw Int focal length by this gives a Float. For example, 240 / 10f = 24.0.
         */
        private const val FOCAL_LENGTH_UNIT_DIVISOR = 10f

        /**
         * Eight retry delays that grow from half a second to eight seconds, totalling 29,500 ms.
         * The list size caps the number of retries at eight.
         */
        private val REFRESH_RETRY_DELAYS_MS = listOf(500L, 1_000L, 2_000L, 3_000L, 5_000L, 5_000L, 5_000L, 8_000L)
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope itself.
     * Dispatchers.IO moves that work off the main thread.
     */
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Starts on the main camera's index.
     */
    private val _currentCameraFlow = MutableStateFlow(ComponentIndexType.LEFT_OR_MAIN.value())
    override val currentCameraFlow = _currentCameraFlow.asStateFlow()

    /**
     * Empty until camera indices are known.
     */
    private val _availableCamerasFlow = MutableStateFlow<List<Int>>(emptyList())
    override val availableCamerasFlow = _availableCamerasFlow.asStateFlow()

    /**
     * Placeholder type name used before a camera type is known.
     */
    private val _cameraTypeFlow = MutableStateFlow("UNKNOWN")
    override val cameraTypeFlow = _cameraTypeFlow.asStateFlow()

    private val _cameraModeFlow = MutableStateFlow(AutoflyCameraMode.UNKNOWN)
    override val cameraModeFlow = _cameraModeFlow.asStateFlow()

    private val _isRecordingFlow = MutableStateFlow(false)
    override val isRecordingFlow = _isRecordingFlow.asStateFlow()

    private val _recordingTimeSecondsFlow = MutableStateFlow(0)
    override val recordingTimeSecondsFlow = _recordingTimeSecondsFlow.asStateFlow()

    private val _isShootingPhotoFlow = MutableStateFlow(false)
    override val isShootingPhotoFlow = _isShootingPhotoFlow.asStateFlow()

    private val _isShootingContinuousPhotoFlow = MutableStateFlow(false)
    override val isShootingContinuousPhotoFlow = _isShootingContinuousPhotoFlow.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost. The single extra buffer slot
     * lets tryEmit succeed without suspending when a collector is slow. Because the overflow
     * policy is left at SUSPEND, a second pending event makes tryEmit return false and makes emit
     * suspend.
     */
    private val _shutterButtonDownFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val shutterButtonDownFlow = _shutterButtonDownFlow.asSharedFlow()

    /**
     * Same buffering as the shutter flow: one pending press is buffered, and a second press waits
     * or is refused.
     */
    private val _recordButtonDownFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val recordButtonDownFlow = _recordButtonDownFlow.asSharedFlow()

    private val _currentLensFlow = MutableStateFlow(AutoflyCameraVideoStreamSource.Unknown)
    override val currentLensFlow = _currentLensFlow.asStateFlow()

    private val _availableLensesFlow = MutableStateFlow<List<AutoflyCameraVideoStreamSource>>(emptyList())
    override val availableLensesFlow = _availableLensesFlow.asStateFlow()

    private val _photoRatioRangeFlow = MutableStateFlow<List<AutoflyPhotoRatio>>(emptyList())
    override val photoRatioRangeFlow = _photoRatioRangeFlow.asStateFlow()

    private val _photoRatioFlow = MutableStateFlow(AutoflyPhotoRatio.UNKNOWN)
    override val photoRatioFlow = _photoRatioFlow.asStateFlow()

    private val _photoFormatFlow = MutableStateFlow(AutoflyPhotoFormat.UNKNOWN)
    override val photoFormatFlow = _photoFormatFlow.asStateFlow()

    private val _photoFormatRangeFlow = MutableStateFlow<List<AutoflyPhotoFormat>>(emptyList())
    override val photoFormatRangeFlow = _photoFormatRangeFlow.asStateFlow()

    private val _videoResolutionRangeFlow = MutableStateFlow<List<AutoflyCameraVideoResolution>>(emptyList())
    override val videoResolutionRangeFlow = _videoResolutionRangeFlow.asStateFlow()

    private val _videoResolutionFlow = MutableStateFlow(AutoflyCameraVideoResolution.UNKNOWN)
    override val videoResolutionFlow = _videoResolutionFlow.asStateFlow()

    private val _videoFrameRateRangeFlow = MutableStateFlow<List<AutoflyCameraFrameRate>>(emptyList())
    override val videoFrameRateRangeFlow = _videoFrameRateRangeFlow.asStateFlow()

    private val _videoFrameRateFlow = MutableStateFlow(AutoflyCameraFrameRate.UNKNOWN)
    override val videoFrameRateFlow = _videoFrameRateFlow.asStateFlow()

    /**
     * Zoom starts at 1x, while focal length starts at zero.
     */
    private val _currentZoomFlow = MutableStateFlow(1f)
    override val currentZoomFlow = _currentZoomFlow.asStateFlow()

    private val _focalLengthFlow = MutableStateFlow(0f)
    override val focalLengthFlow = _focalLengthFlow.asStateFlow()

    override val videoStreamUriFlow: StateFlow<String?> = MutableStateFlow<String?>(null).asStateFlow()

    private val _cameraAlertFlow = MutableStateFlow(CameraAlert.Unknown)
    override val cameraAlertFlow = _cameraAlertFlow.asStateFlow()

    // ── Exposure / focus state --------------------------------------
    private val _focusModeFlow = MutableStateFlow(AutoflyFocusMode.UNKNOWN)
    override val focusModeFlow = _focusModeFlow.asStateFlow()

    private val _aeLockedFlow = MutableStateFlow(false)
    override val aeLockedFlow = _aeLockedFlow.asStateFlow()

    private val _evLabelsFlow = MutableStateFlow<List<String>>(emptyList())
    override val exposureCompensationLabelsFlow = _evLabelsFlow.asStateFlow()

    /**
     * -1 lies outside every list index, so it can never match an entry of the labels list.
     */
    private val _evIndexFlow = MutableStateFlow(-1)
    override val currentExposureCompensationIndexFlow = _evIndexFlow.asStateFlow()

    /**
     * Both frame dimensions start at zero.
     */
    private val _videoFrameSizeFlow = MutableStateFlow(0 to 0)
    override val videoFrameSizeFlow = _videoFrameSizeFlow.asStateFlow()

    // ── Thermal state -----------------------------------------------
    private val _thermalPipEnabledFlow = MutableStateFlow(true)
    override val thermalPipEnabledFlow = _thermalPipEnabledFlow.asStateFlow()

    private val _thermalSpotTemperatureFlow = MutableStateFlow(0.0)
    override val thermalSpotTemperatureFlow = _thermalSpotTemperatureFlow.asStateFlow()

    /**
     * All four region values start at zero.
     */
    private val _thermalRegionTemperatureFlow =
        MutableStateFlow(AutoflyThermalRegion(0.0, 0.0, 0.0, 0.0))
    override val thermalRegionTemperatureFlow = _thermalRegionTemperatureFlow.asStateFlow()

    private val _thermalPalettesFlow = MutableStateFlow<List<AutoflyThermalPalette>>(emptyList())
    override val thermalPalettesFlow = _thermalPalettesFlow.asStateFlow()

    private val _currentThermalPaletteFlow = MutableStateFlow(AutoflyThermalPalette.UNKNOWN)
    override val currentThermalPaletteFlow = _currentThermalPaletteFlow.asStateFlow()

    // Isotherm state.
    private val _isothermEnabledFlow = MutableStateFlow(false)
    override val isothermEnabledFlow = _isothermEnabledFlow.asStateFlow()

    /**
     * Both isotherm bounds start at zero.
     */
    private val _isothermRangeFlow = MutableStateFlow(0f to 0f)
    override val isothermRangeFlow = _isothermRangeFlow.asStateFlow()

    // ── AF-C ---------------------------------------------------------
    private val _afcSupportedFlow = MutableStateFlow(false)
    override val afcSupportedFlow = _afcSupportedFlow.asStateFlow()

    // ── Optical zoom state.
    private val _zoomGearsFlow = MutableStateFlow<List<Float>>(emptyList())
    override val zoomGearsFlow = _zoomGearsFlow.asStateFlow()

    /**
     * Closed range from 1 to 2 inclusive, so the starting zoom of 1f lies inside it.
     */
    private val _zoomRangeFlow = MutableStateFlow(1f..2f)
    override val zoomRangeFlow = _zoomRangeFlow.asStateFlow()

    private val _cameraColorFlow = MutableStateFlow("")
    override val cameraColorFlow = _cameraColorFlow.asStateFlow()

    private val _cameraStorageInfoFlow = MutableStateFlow(AutoflyCameraStorageInfo())
    override val cameraStorageInfoFlow = _cameraStorageInfoFlow.asStateFlow()

    // ── Storage lens flows ───────────────────────────────────────────────────
    private val _availableStorageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>>(emptyList())
    override val availableStorageLensesFlow = _availableStorageLensesFlow.asStateFlow()

    private val _storageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>>(emptyList())
    override val storageLensesFlow = _storageLensesFlow.asStateFlow()

    private val _useCurrentVideoFeedStorageLensFlow = MutableStateFlow(false)
    override val useCurrentVideoFeedStorageLensFlow = _useCurrentVideoFeedStorageLensFlow.asStateFlow()

    // ── Extension flows ──────────────────────────────────────────────────────
    private val _manualFocusStateFlow = MutableStateFlow(AutoflyManualFocusState.AUTOMATIC)
    override val manualFocusStateFlow = _manualFocusStateFlow.asStateFlow()

    private val _exposureModeFlow = MutableStateFlow(AutoflyExposureMode.UNKNOWN)
    override val exposureModeFlow = _exposureModeFlow.asStateFlow()

    private val _exposureModeRangeFlow = MutableStateFlow<List<AutoflyExposureMode>>(emptyList())
    override val exposureModeRangeFlow = _exposureModeRangeFlow.asStateFlow()

    /**
     * Each value range starts from AutoflyValueRange's defaults.
     */
    private val _isoRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val isoRangeFlow = _isoRangeFlow.asStateFlow()

    private val _apertureRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val apertureRangeFlow = _apertureRangeFlow.asStateFlow()

    private val _shutterRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val shutterRangeFlow = _shutterRangeFlow.asStateFlow()

    private val _ledOffWhenShootingFlow = MutableStateFlow(false)
    override val ledOffWhenShootingFlow = _ledOffWhenShootingFlow.asStateFlow()

    // ── Keys ─────────────────────────────────────────────────────────────────
    private lateinit var cameraTypeKey: DJIKey<CameraType>
    private lateinit var availableCamerasListener: ICameraStreamManager.AvailableCameraUpdatedListener
    private lateinit var cameraModeKey: DJIKey<CameraMode>
    /**
     * Volatile makes a write from one thread visible to readers on others, such as work on
     * refreshScope's IO threads. It does not make a read-then-write sequence atomic.
     */
    @Volatile
    private var cameraModeWriteAcked: Boolean = false
    private lateinit var cameraStorageInfosKey: DJIKey<CameraStorageInfos>
    private lateinit var isRecordingKey: DJIKey<Boolean>
    private lateinit var recordingTimeKey: DJIKey<Int>
    private lateinit var isShootingPhotoKey: DJIKey<Boolean>

    private lateinit var cameraVideoStreamSourceKey: DJIKey<CameraVideoStreamSourceType>
    private lateinit var zoomRatiosRangeKey: DJIKey<ZoomRatiosRange>
    private lateinit var cameraZoomRatiosKey: DJIKey<Double>
    /**
     * Null here is distinct from an empty list: null means no sources were ever recorded.
     */
    private var lastCaptureStreamSources: List<AutoflyCameraVideoStreamSource>? = null
    private lateinit var cameraFocalLengthKey: DJIKey<Int>

    private lateinit var photoRatioKey: DJIKey<PhotoRatio>
    private lateinit var photoFileFormatKey: DJIKey<PhotoFileFormat>
    private lateinit var videoResolutionKey: DJIKey<VideoResolutionFrameRate>
    private lateinit var shootPhotoNotAllowedKey: DJIKey<Boolean>

    private lateinit var cameraVideoStreamSourceRangeKey: DJIKey<List<CameraVideoStreamSourceType>>
    private lateinit var photoRatioRangeKey: DJIKey<List<PhotoRatio>>
    private lateinit var photoFileFormatRangeKey: DJIKey<List<PhotoFileFormat>>
    private lateinit var videoResolutionRangeKey: DJIKey<List<VideoResolutionFrameRate>>
    private lateinit var captureCameraStreamSettingsKey: DJIKey<CameraStreamSettingsInfo>
    private lateinit var focusModeKey: DJIKey<CameraFocusMode>
    private lateinit var aeLockedKey: DJIKey<Boolean>
    private lateinit var exposureCompensationRangeKey: DJIKey<List<CameraExposureCompensation>>
    private lateinit var exposureCompensationKey: DJIKey<CameraExposureCompensation>
    private lateinit var afcSupportedKey: DJIKey<Boolean>

    private lateinit var exposureModeKey: DJIKey<CameraExposureMode>
    private lateinit var exposureModeRangeKey: DJIKey<List<CameraExposureMode>>
    private lateinit var isoKey: DJIKey<CameraISO>
    private lateinit var isoRangeKey: DJIKey<List<CameraISO>>
    private lateinit var shutterKey: DJIKey<CameraShutterSpeed>
    private lateinit var shutterRangeKey: DJIKey<List<CameraShutterSpeed>>
    private lateinit var apertureKey: DJIKey<CameraAperture>
    private lateinit var apertureRangeKey: DJIKey<List<CameraAperture>>
    private lateinit var ledOffWhenShootingKey: DJIKey<AutoTurnOffLEDMsg>

    // Cached exposure values and their ranges.
    private var currentAperture: CameraAperture? = null
    private var currentEv: CameraExposureCompensation? = null
    private var currentIso: CameraISO? = null
    private var currentShutter: CameraShutterSpeed? = null
    private var evRange: List<CameraExposureCompensation> = emptyList()
    private var isoRange: List<CameraISO> = emptyList()
    private var apertureRange: List<CameraAperture> = emptyList()
    private var shutterRange: List<CameraShutterSpeed> = emptyList()

    private lateinit var thermalDisplayModeKey: DJIKey<ThermalDisplayMode>
    private lateinit var thermalSpotTempKey: DJIKey<Double>
    private lateinit var thermalRegionTempKey: DJIKey<ThermalAreaMetersureTemperature>
    private lateinit var thermalPaletteKey: DJIKey<CameraThermalPalette>
    private lateinit var thermalFocalLengthKey: DJIKey<Int>
    private lateinit var thermalPaletteRangeKey: DJIKey<List<CameraThermalPalette>>
    private lateinit var thermalZoomRatiosKey: DJIKey<Double>
    /**
     * Nullable so that "no camera" can be told apart from any ComponentIndexType.
     */
    private var thermalListenersCamera: ComponentIndexType? = null
    private lateinit var isothermEnabledKey: DJIKey<Boolean>
    private lateinit var isothermUpperKey: DJIKey<Int>
    private lateinit var isothermLowerKey: DJIKey<Int>
    private lateinit var cameraShootingPhotoPanoramaKey: DJIKey<Boolean>
    private lateinit var cameraShootingContinuousPhotosKey: DJIKey<Boolean>

    private lateinit var recordButtonKey: DJIKey<Boolean>
    private lateinit var shutterButtonKey: DJIKey<Boolean>

    private lateinit var cameraColorKey: DJIKey<CameraColor>

    // Manual focus ring keys and their cached values.
    private lateinit var focusRingValueKey: DJIKey<Int>
    private lateinit var focusRingMaxKey: DJIKey<Int>
    private lateinit var focusRingMinKey: DJIKey<Int>
    /**
     * Null means the focus ring bound or value has not been read.
     */
    private var manualFocusMax: Int? = null
    private var manualFocusMin: Int? = null
    private var manualFocusValue: Int? = null

    private lateinit var sdCardStateKey: DJIKey<CameraSDCardState>
    /**
     * This value is also lateinit and has no default, so reading it before the first assignment
     * throws.
     */
    private lateinit var sdCardState: CameraSDCardState

    private lateinit var ssdOperationStateKey: DJIKey<SSDOperationState>
    /**
     * Same rule as sdCardState: it must be assigned before it is read.
     */
    private lateinit var ssdOperationState: SSDOperationState
    /**
     * False until a value is stored.
     */
    private var shootPhotoNotAllowed: Boolean = false

    /**
     * Listener and the camera it belongs to are held as a pair. Both start as null.
     */
    private var frameListener: ICameraStreamManager.CameraFrameListener? = null
    private var frameListenerCamera: ComponentIndexType? = null

    // Cached isotherm bounds.
    private var isothermLower: Float? = null
    private var isothermUpper: Float? = null

}
