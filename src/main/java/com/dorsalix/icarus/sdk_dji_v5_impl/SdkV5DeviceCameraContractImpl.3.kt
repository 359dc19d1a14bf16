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
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraSDCardState
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.camera.SSDOperationState
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Every public flow is a read-only view over a private mutable one. Only this class can change
 * camera state; callers just collect it.
 */
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    /**
     * SupervisorJob keeps one failed child from cancelling the others. The empty
     * CoroutineExceptionHandler drops any uncaught exception without logging it, so a failing
     * child ends quietly. Main.immediate runs launched work at once when already on the main
     * thread, instead of posting it.
     */
    private val refreshScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, _ -> }
    )

    // Flows
    private val _currentCameraFlow = MutableStateFlow<Int?>(null)
    /**
     * A StateFlow drops an update equal to its current value. Collectors see changes, not every
     * assignment.
     */
    override val currentCameraFlow = _currentCameraFlow.asStateFlow()

    private val _availableCamerasFlow = MutableStateFlow<List<Int>?>(null)
    /**
     * Nullable list flows start as null rather than empty. This lets collectors tell a value not
     * yet set apart from a device that reports none.
     */
    override val availableCamerasFlow = _availableCamerasFlow.asStateFlow()

    private val _cameraTypeFlow = MutableStateFlow<String?>(null)
    override val cameraTypeFlow = _cameraTypeFlow.asStateFlow()

    private val _cameraModeFlow = MutableStateFlow<AutoflyCameraMode?>(null)
    override val cameraModeFlow = _cameraModeFlow.asStateFlow()

    private val _isRecordingFlow = MutableStateFlow(false)
    override val isRecordingFlow = _isRecordingFlow.asStateFlow()

    private val _recordingTimeSecondsFlow = MutableStateFlow<Int?>(null)
    override val recordingTimeSecondsFlow = _recordingTimeSecondsFlow.asStateFlow()

    private val _isShootingPhotoFlow = MutableStateFlow(false)
    override val isShootingPhotoFlow = _isShootingPhotoFlow.asStateFlow()

    private val _isShootingContinuousPhotoFlow = MutableStateFlow(false)
    override val isShootingContinuousPhotoFlow = _isShootingContinuousPhotoFlow.asStateFlow()

    /**
     * There is no replay, so a press emitted while nobody collects is lost. The single extra
     * buffer slot lets tryEmit succeed from a non-suspending callback when a collector is slow. A
     * second press while that slot is full makes tryEmit return false and drops it.
     */
    private val _shutterButtonDownFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val shutterButtonDownFlow: SharedFlow<Unit> = _shutterButtonDownFlow.asSharedFlow()

    /**
     * Same buffering as the shutter button: no replay, one extra slot, and further presses are
     * dropped while that slot is full.
     */
    private val _recordButtonDownFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val recordButtonDownFlow: SharedFlow<Unit> = _recordButtonDownFlow.asSharedFlow()

    private val _currentLensFlow = MutableStateFlow<AutoflyCameraVideoStreamSource?>(null)
    override val currentLensFlow = _currentLensFlow.asStateFlow()

    private val _availableLensesFlow = MutableStateFlow<List<AutoflyCameraVideoStreamSource>?>(null)
    override val availableLensesFlow = _availableLensesFlow.asStateFlow()

    private val _photoRatioRangeFlow = MutableStateFlow<List<AutoflyPhotoRatio>?>(null)
    override val photoRatioRangeFlow = _photoRatioRangeFlow.asStateFlow()

    private val _photoRatioFlow = MutableStateFlow<AutoflyPhotoRatio?>(null)
    override val photoRatioFlow = _photoRatioFlow.asStateFlow()

    private val _photoFormatFlow = MutableStateFlow<AutoflyPhotoFormat?>(null)
    override val photoFormatFlow = _photoFormatFlow.asStateFlow()

    private val _photoFormatRangeFlow = MutableStateFlow<List<AutoflyPhotoFormat>?>(null)
    override val photoFormatRangeFlow = _photoFormatRangeFlow.asStateFlow()

    private val _videoResolutionRangeFlow = MutableStateFlow<List<AutoflyCameraVideoResolution>?>(null)
    override val videoResolutionRangeFlow = _videoResolutionRangeFlow.asStateFlow()

    private val _videoResolutionFlow = MutableStateFlow<AutoflyCameraVideoResolution?>(null)
    override val videoResolutionFlow = _videoResolutionFlow.asStateFlow()

    private val _videoFrameRateRangeFlow = MutableStateFlow<List<AutoflyCameraFrameRate>?>(null)
    override val videoFrameRateRangeFlow = _videoFrameRateRangeFlow.asStateFlow()

    private val _videoFrameRateFlow = MutableStateFlow<AutoflyCameraFrameRate?>(null)
    override val videoFrameRateFlow = _videoFrameRateFlow.asStateFlow()

    private val _currentZoomFlow = MutableStateFlow<Float?>(null)
    override val currentZoomFlow = _currentZoomFlow.asStateFlow()

    private val _focalLengthFlow = MutableStateFlow<Float?>(null)
    override val focalLengthFlow = _focalLengthFlow.asStateFlow()

    override val videoStreamUriFlow: StateFlow<String?> = MutableStateFlow<String?>(null)

    private val _cameraAlertFlow = MutableStateFlow<CameraAlert>(CameraAlert.None)
    override val cameraAlertFlow = _cameraAlertFlow.asStateFlow()

    /**
     * UNKNOWN is the non-null starting mode until the device reports a real one.
     */
    private val _focusModeFlow = MutableStateFlow<AutoflyFocusMode>(AutoflyFocusMode.UNKNOWN)
    override val focusModeFlow = _focusModeFlow.asStateFlow()

    private val _aeLockedFlow = MutableStateFlow(false)
    override val aeLockedFlow = _aeLockedFlow.asStateFlow()

    private val _evLabelsFlow = MutableStateFlow(emptyList<String>())
    override val exposureCompensationLabelsFlow = _evLabelsFlow.asStateFlow()

    /**
     * -1 is not a valid index into any list. It pairs with the empty label list until labels and a
     * current index are set together.
     */
    private val _evIndexFlow = MutableStateFlow(-1)
    override val currentExposureCompensationIndexFlow = _evIndexFlow.asStateFlow()

    private val _videoFrameSizeFlow = MutableStateFlow<Pair<Int, Int>?>(null)
    override val videoFrameSizeFlow = _videoFrameSizeFlow.asStateFlow()

    // Camera View
    private val _thermalPipEnabledFlow = MutableStateFlow(false)
    override val thermalPipEnabledFlow = _thermalPipEnabledFlow.asStateFlow()

    private val _thermalSpotTemperatureFlow = MutableStateFlow<Double?>(null)
    override val thermalSpotTemperatureFlow: StateFlow<Double?> = _thermalSpotTemperatureFlow.asStateFlow()

    private val _thermalRegionTemperatureFlow = MutableStateFlow<AutoflyThermalRegion?>(null)
    override val thermalRegionTemperatureFlow = _thermalRegionTemperatureFlow.asStateFlow()

    /**
     * These flows start as empty lists instead of null. Collectors never get null and should treat
     * empty as nothing to show.
     */
    private val _thermalPalettesFlow = MutableStateFlow(emptyList<AutoflyThermalPalette>())
    override val thermalPalettesFlow = _thermalPalettesFlow.asStateFlow()

    private val _currentThermalPaletteFlow = MutableStateFlow<AutoflyThermalPalette?>(null)
    override val currentThermalPaletteFlow = _currentThermalPaletteFlow.asStateFlow()

    private val _isothermEnabledFlow = MutableStateFlow(false)
    override val isothermEnabledFlow = _isothermEnabledFlow.asStateFlow()

    private val _isothermRangeFlow = MutableStateFlow<Pair<Float, Float>?>(null)
    override val isothermRangeFlow = _isothermRangeFlow.asStateFlow()

    private val _afcSupportedFlow = MutableStateFlow(false)
    override val afcSupportedFlow = _afcSupportedFlow.asStateFlow()

    private val _zoomGearsFlow = MutableStateFlow(emptyList<Float>())
    override val zoomGearsFlow = _zoomGearsFlow.asStateFlow()

    /**
     * The range stays null until set, so it is not confused with a real zero-width range.
     */
    private val _zoomRangeFlow = MutableStateFlow<ClosedFloatingPointRange<Float>?>(null)
    override val zoomRangeFlow = _zoomRangeFlow.asStateFlow()

    private val _cameraColorFlow = MutableStateFlow<String?>(null)
    override val cameraColorFlow = _cameraColorFlow.asStateFlow()

    // Camera Properties - Storage
    private val _cameraStorageInfoFlow = MutableStateFlow<AutoflyCameraStorageInfo?>(null)
    override val cameraStorageInfoFlow: StateFlow<AutoflyCameraStorageInfo?> = _cameraStorageInfoFlow.asStateFlow()

    private val _availableStorageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    override val availableStorageLensesFlow: StateFlow<List<AutoflyStorageLensSource>?> = _availableStorageLensesFlow.asStateFlow()

    private val _storageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    override val storageLensesFlow: StateFlow<List<AutoflyStorageLensSource>?> = _storageLensesFlow.asStateFlow()

    private val _useCurrentVideoFeedStorageLensFlow = MutableStateFlow(false)
    override val useCurrentVideoFeedStorageLensFlow: StateFlow<Boolean> = _useCurrentVideoFeedStorageLensFlow.asStateFlow()

    // Manual Focus
    private val _manualFocusStateFlow = MutableStateFlow(AutoflyManualFocusState())
    override val manualFocusStateFlow: StateFlow<AutoflyManualFocusState> = _manualFocusStateFlow.asStateFlow()

    // Manual Exposure
    private val _exposureModeFlow = MutableStateFlow(AutoflyExposureMode.UNKNOWN)
    override val exposureModeFlow: StateFlow<AutoflyExposureMode> = _exposureModeFlow.asStateFlow()

    private val _exposureModeRangeFlow = MutableStateFlow(emptyList<AutoflyExposureMode>())
    override val exposureModeRangeFlow: StateFlow<List<AutoflyExposureMode>> = _exposureModeRangeFlow.asStateFlow()

    /**
     * Each range starts from the default AutoflyValueRange, so collectors never receive null.
     */
    private val _isoRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val isoRangeFlow = _isoRangeFlow.asStateFlow()

    private val _apertureRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val apertureRangeFlow = _apertureRangeFlow.asStateFlow()

    private val _shutterRangeFlow = MutableStateFlow(AutoflyValueRange())
    override val shutterRangeFlow = _shutterRangeFlow.asStateFlow()

    private val _ledOffWhenShootingFlow = MutableStateFlow<Boolean?>(null)
    override val ledOffWhenShootingFlow: StateFlow<Boolean?> = _ledOffWhenShootingFlow.asStateFlow()

    // Camera Properties
    private var evRange: List<CameraExposureCompensation> = emptyList()

    private var isoRange: List<CameraISO> = emptyList()
    private var apertureRange: List<CameraAperture> = emptyList()
    private var shutterRange: List<CameraShutterSpeed> = emptyList()

    // Storage
    private var sdCardState: CameraSDCardState = CameraSDCardState.UNKNOWN
    private var ssdOperationState: SSDOperationState = SSDOperationState.UNKNOWN

}
