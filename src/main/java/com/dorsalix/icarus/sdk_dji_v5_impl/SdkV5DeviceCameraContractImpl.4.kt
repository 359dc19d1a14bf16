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
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.create
import dji.v5.et.listen
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.interfaces.ICameraStreamManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Camera contract implementation for the DJI V5 SDK.
 */
class SdkV5DeviceCameraContractImpl() : SdkDeviceCameraContract {

    /**
     * The listener is attached while the instance is being constructed. currentCameraFlow,
     * cameraTypeFlow and cameraColorFlow read this flow, so it must stay declared above them, or
     * they would see it uninitialised.
     */
    private val _currentCameraFlow = MutableStateFlow<Int?>(null).apply {
        listenCameraUpdate()
    }

    override val currentCameraFlow: StateFlow<Int?> = _currentCameraFlow.asStateFlow()

    private val _availableCamerasFlow = MutableStateFlow<List<Int>>(mutableListOf())
    override val availableCamerasFlow: StateFlow<List<Int>> =
        _availableCamerasFlow.asStateFlow()

    /**
     * A null index is skipped, so the last lens type stays in place until a camera is chosen. An
     * index missing from cameraIdToLensType emits "" rather than keeping the previous type.
     */
    override val cameraTypeFlow: StateFlow<String> = MutableStateFlow<String>("").also { flow ->
        CoroutineScope(Dispatchers.IO).launch {
            currentCameraFlow.collect { lensIndex ->
                if (lensIndex != null) {
                    val lensType = cameraIdToLensType[lensIndex]
                    flow.emit(lensType ?: "")
                }
            }
        }
    }.asStateFlow()

    // Last camera mode reported as applied via onCameraModeApplied().
    private val _cameraModeFlow = MutableStateFlow(AutoflyCameraMode.PHOTO_SINGLE)
    override val cameraModeFlow: StateFlow<AutoflyCameraMode> = _cameraModeFlow.asStateFlow()

    // Set once a camera mode has been applied.
    @Volatile private var cameraModeWriteAcked = false

    override val isRecordingFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply {
            listenRecording()
        }.asStateFlow()

    override val recordingTimeSecondsFlow: StateFlow<Int> =
        MutableStateFlow(0).apply {
            listenRecordingTime()
        }.asStateFlow()

    override val isShootingPhotoFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply {
            listenShootingPhoto()
        }.asStateFlow()

    override val isShootingContinuousPhotoFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply {
            listenBurstMode()
        }.asStateFlow()

    /**
     * The single extra slot lets tryEmit succeed while subscribers are active. With zero buffer,
     * tryEmit returns false whenever a subscriber exists. A second press before collectors drain
     * the first is dropped. With no subscribers at all, presses are discarded.
     */
    private val _shutterButtonDownFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1
    )
    override val shutterButtonDownFlow: SharedFlow<Unit> =
        _shutterButtonDownFlow.asSharedFlow()

    private val _recordButtonDownFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1
    )
    override val recordButtonDownFlow: SharedFlow<Unit> =
        _recordButtonDownFlow.asSharedFlow()

    // Video stream lens. Defaults to wide.
    override val currentLensFlow: StateFlow<AutoflyCameraVideoStreamSource> =
        MutableStateFlow(AutoflyCameraVideoStreamSource.WIDE).asStateFlow()

    override val availableLensesFlow: StateFlow<List<AutoflyCameraVideoStreamSource>> =
        MutableStateFlow<List<AutoflyCameraVideoStreamSource>>(
            emptyList()
        ).asStateFlow()

    override val photoRatioRangeFlow: StateFlow<List<AutoflyPhotoRatio>> =
        MutableStateFlow(emptyList<AutoflyPhotoRatio>()).apply { listenPhotoRatioRange() }.asStateFlow()

    override val photoRatioFlow: StateFlow<AutoflyPhotoRatio> =
        MutableStateFlow(AutoflyPhotoRatio.RATIO_4_3).apply { listenPhotoRatio() }.asStateFlow()

    override val photoFormatFlow: StateFlow<AutoflyPhotoFormat> =
        MutableStateFlow(AutoflyPhotoFormat.JPEG).apply { listenPhotoFormat() }.asStateFlow()

    override val photoFormatRangeFlow: StateFlow<List<AutoflyPhotoFormat>> =
        MutableStateFlow(emptyList<AutoflyPhotoFormat>()).apply { listenPhotoFormatRange() }.asStateFlow()

    override val videoResolutionRangeFlow: StateFlow<List<AutoflyCameraVideoResolution>> =
        MutableStateFlow(emptyList<AutoflyCameraVideoResolution>()).apply { listenVideoResolutionRange() }.asStateFlow()

    override val videoResolutionFlow: StateFlow<AutoflyCameraVideoResolution> =
        MutableStateFlow(AutoflyCameraVideoResolution.RESOLUTION_UNKNOWN).apply { listenVideoResolution() }.asStateFlow()

    override val videoFrameRateRangeFlow: StateFlow<List<AutoflyCameraFrameRate>> =
        MutableStateFlow(emptyList<AutoflyCameraFrameRate>()).apply { listenVideoFrameRateRange() }.asStateFlow()

    override val videoFrameRateFlow: StateFlow<AutoflyCameraFrameRate> =
        MutableStateFlow(AutoflyCameraFrameRate.FRAME_RATE_UNKNOWN).apply { listenVideoFrameRate() }.asStateFlow()

    override val currentZoomFlow: StateFlow<Float> =
        MutableStateFlow(1f).apply { listenCurrentZoom() }.asStateFlow()

    override val focalLengthFlow: StateFlow<Float> =
        MutableStateFlow(0f).apply { listenFocalLength() }.asStateFlow()

    override val videoStreamUriFlow: StateFlow<String> = MutableStateFlow("").asStateFlow()

    override val cameraAlertFlow: StateFlow<CameraAlert> =
        MutableStateFlow(CameraAlert.UNKNOWN).asStateFlow()

    override val focusModeFlow: StateFlow<AutoflyFocusMode> =
        MutableStateFlow(AutoflyFocusMode.AUTO).apply { listenFocusMode() }.asStateFlow()

    override val aeLockedFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply { listenAeLocked() }.asStateFlow()

    override val exposureCompensationLabelsFlow: StateFlow<List<String>> =
        MutableStateFlow(emptyList<String>()).apply { listenExposureCompensationRange() }.asStateFlow()

    override val currentExposureCompensationIndexFlow: StateFlow<Int> =
        MutableStateFlow(0).apply { listenCurrentExposureCompensationIndex() }.asStateFlow()

    override val videoFrameSizeFlow: StateFlow<Pair<Int, Int>> =
        MutableStateFlow(0 to 0).apply { listenVideoFrameSize() }.asStateFlow()

    /**
     * Thermal readings are only listened to while the flow is active; the onActive and onInactive
     * pair controls this.
     */
    override val thermalPipEnabledFlow: StateFlow<Boolean> =
        MutableStateFlow(false).also { flow ->
            flow.viewModelsScope(
                onActive = { listenThermalPipEnabled(flow) },
                onInactive = { },
            )
        }.asStateFlow()

    /**
     * On going inactive the value resets to NaN, so a later collector never sees a stale
     * temperature.
     */
    override val thermalSpotTemperatureFlow: StateFlow<Double> =
        MutableStateFlow(Double.NaN).also { flow ->
            flow.viewModelsScope(
                onActive = { listenThermalSpotTemperature(flow) },
                onInactive = { flow.value = Double.NaN },
            )
        }.asStateFlow()

    /**
     * On going inactive this resets to null for the same reason as the spot temperature.
     */
    override val thermalRegionTemperatureFlow: StateFlow<AutoflyThermalRegion?> =
        MutableStateFlow<AutoflyThermalRegion?>(null).also { flow ->
            flow.viewModelsScope(
                onActive = { listenThermalRegionTemperature(flow) },
                onInactive = { flow.value = null },
            )
        }.asStateFlow()

    override val thermalPalettesFlow: StateFlow<List<AutoflyThermalPalette>> =
        MutableStateFlow<List<AutoflyThermalPalette>>(emptyList()).asStateFlow()
    override val currentThermalPaletteFlow: StateFlow<AutoflyThermalPalette> =
        MutableStateFlow(AutoflyThermalPalette.UNKNOWN).asStateFlow()

    override val isothermEnabledFlow: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()
    override val isothermRangeFlow: StateFlow<Pair<Float, Float>?> =
        MutableStateFlow<Pair<Float, Float>?>(null).asStateFlow()

    override val afcSupportedFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply { listenAfcSupported() }.asStateFlow()

    /**
     * Gears are recomputed from getZoomGears on every lens emission. The initial value is computed
     * eagerly at construction, before any camera is connected.
     */
    override val zoomGearsFlow: StateFlow<List<Float>> =
        currentLensFlow.map { getZoomGears() }
            .stateIn(CoroutineScope(Dispatchers.Default), SharingStarted.Eagerly, getZoomGears())

    override val zoomRangeFlow: StateFlow<ClosedFloatingPointRange<Float>> =
        MutableStateFlow(1f..1f).apply { listenZoomRange() }.asStateFlow()

    /**
     * Same rule as cameraTypeFlow: null indices are skipped and unknown indices emit "".
     */
    override val cameraColorFlow: StateFlow<String> = MutableStateFlow<String>("").also { flow ->
        CoroutineScope(Dispatchers.IO).launch {
            currentCameraFlow.collect { lensIndex ->
                if (lensIndex != null) {
                    val lensType = cameraIdToColor[lensIndex]
                    flow.emit(lensType ?: "")
                }
            }
        }
    }.asStateFlow()

    override val cameraStorageInfoFlow: StateFlow<AutoflyCameraStorageInfo> = MutableStateFlow(
        AutoflyCameraStorageInfo()
    ).apply { listenCameraStorageInfo() }.asStateFlow()

    override val availableStorageLensesFlow: StateFlow<List<AutoflyStorageLensSource>> =
        MutableStateFlow<List<AutoflyStorageLensSource>>(emptyList()).apply {
            listenAvailableStorageLenses()
        }.asStateFlow()

    override val storageLensesFlow: StateFlow<List<AutoflyStorageLensSource>> =
        MutableStateFlow<List<AutoflyStorageLensSource>>(emptyList()).apply {
            listenStorageLenses()
        }.asStateFlow()

    override val useCurrentVideoFeedStorageLensFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply { listenUseCurrentVideoFeedStorageLens() }.asStateFlow()

    override val manualFocusStateFlow: StateFlow<AutoflyManualFocusState?> =
        MutableStateFlow<AutoflyManualFocusState?>(null).apply { listenManualFocusState() }.asStateFlow()

    override val exposureModeFlow: StateFlow<AutoflyExposureMode> =
        MutableStateFlow(AutoflyExposureMode.PROGRAM).apply { listenExposureMode() }.asStateFlow()

    override val exposureModeRangeFlow: StateFlow<List<AutoflyExposureMode>> =
        MutableStateFlow<List<AutoflyExposureMode>>(emptyList()).apply {
            listenExposureModeRange()
        }.asStateFlow()

    override val isoRangeFlow: StateFlow<AutoflyValueRange?> =
        MutableStateFlow<AutoflyValueRange?>(null).apply { listenIsoRange() }.asStateFlow()

    override val apertureRangeFlow: StateFlow<AutoflyValueRange?> =
        MutableStateFlow<AutoflyValueRange?>(null).apply { listenApertureRange() }.asStateFlow()

    override val shutterRangeFlow: StateFlow<AutoflyValueRange?> =
        MutableStateFlow<AutoflyValueRange?>(null).apply { listenShutterRange() }.asStateFlow()

    override val ledOffWhenShootingFlow: StateFlow<Boolean> =
        MutableStateFlow(false).apply { listenLedOffWhenShooting() }.asStateFlow()

    /**
     * The ack flag is set before the mode is published. A collector reacting to the new mode then
     * also sees cameraModeWriteAcked as true.
     */
    override fun onCameraModeApplied(mode: AutoflyCameraMode) {
        cameraModeWriteAcked = true
        _cameraModeFlow.update { mode }
    }

    /**
     * Connect and disconnect can repeat. initListeners does nothing while availableCamerasListener
     * is still set, so a fresh registration after reconnect depends on that field being null
     * again.
     */
    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) {
            initListeners()
        } else {
            stopListeners()
        }
    }

    // ── Private ──────────────────────────────────────────────────────────────

    private var availableCamerasListener: ICameraStreamManager.AvailableCameraUpdatedListener? =
        null

    private var recordButtonKey: DJIKey<Boolean>? = null
    private var shutterButtonKey: DJIKey<Boolean>? = null

    private fun initListeners() {
        // This guard keeps repeated connect events from registering duplicate SDK listeners and
        // key listeners.
        if (availableCamerasListener != null) return // Already initialized => no need to do it again

        availableCamerasListener =
            object : ICameraStreamManager.AvailableCameraUpdatedListener {
                override fun onAvailableCameraUpdated(cameras: List<ComponentIndexType>) {
                    // Cameras are stored as enum ordinals. They are mapped back through
                    // ComponentIndexType.entries, so both sides depend on the same enum ordering.
                    _availableCamerasFlow.update { cameras.map { camera -> camera.ordinal } }

                    // An out-of-range ordinal, or no previous selection, is treated as UNKNOWN and
                    // forces a new pick.
                    val selectedIndex = currentCamera
                    val selectedCamera = selectedIndex
                        ?.let { ComponentIndexType.entries.getOrNull(it) }
                        ?: ComponentIndexType.UNKNOWN
                    // Selection rule: keep the current camera if it is still available. Otherwise
                    // pick the first camera that is neither FPV nor UNKNOWN, then fall back to the
                    // first camera of any kind. An empty list yields null. For example, [FPV, X]
                    // with no selection picks X, [FPV] picks FPV, and [] gives null.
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

        // If the SDK instance or stream manager is null, registration is skipped but the listener
        // field is still set. The early return above then also skips later attempts on this
        // connection.
        MediaDataCenter.getInstance()?.cameraStreamManager?.addAvailableCameraUpdatedListener(
            availableCamerasListener!!
        )

        // Signalled when the shutter button is first pressed
        shutterButtonKey  = RemoteControllerKey.KeyShutterButtonDown.create().also {
            // The key reports a nullable Boolean. Only an explicit true counts as a press, so null
            // values and releases emit nothing.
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

}
