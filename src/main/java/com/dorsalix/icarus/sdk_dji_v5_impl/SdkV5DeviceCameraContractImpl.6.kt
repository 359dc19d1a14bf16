package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraStorageInfo
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.availableStorageLenses
import com.dorsalix.icarus.sdk_dji_v5_impl.util.isLedOffWhenShooting
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyCameraMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLabel
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyStorageInfo
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.value.camera.AutoTurnOffLEDMsg
import dji.sdk.keyvalue.value.camera.CameraColor
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.sdk.keyvalue.value.camera.CameraSDCardState
import dji.sdk.keyvalue.value.camera.CameraStorageInfos
import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.SSDOperationState
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.et.create
import dji.v5.et.listen
import dji.v5.manager.KeyManager
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.interfaces.ICameraStreamManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Adapts the SDK v5 camera keys to SdkDeviceCameraContract, keeping each reported value in a state
 * flow. Every listener is registered with this object as holder, so cancelling by holder detaches
 * it.
 */
class SdkV5DeviceCameraContractImpl(
) : SdkDeviceCameraContract {

    private var shutterButtonKey: DJIKey<Boolean?>? = null
    private var recordButtonKey: DJIKey<Boolean?>? = null

    private var sdCardStateKey: DJIKey<CameraSDCardState?>? = null
    private var ssdOperationStateKey: DJIKey<SSDOperationState?>? = null
    private var shootPhotoNotAllowedKey: DJIKey<Boolean?>? = null
    /**
     * These defaults hold until the first callback for each key arrives.
     */
    private var sdCardState: CameraSDCardState = CameraSDCardState.UNKNOWN
    private var ssdOperationState: SSDOperationState = SSDOperationState.UNKNOWN
    private var shootPhotoNotAllowed: Boolean = false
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
    private var availableCamerasListener: ICameraStreamManager.AvailableCameraUpdatedListener? = null
    /**
     * Holds the last capture sources so that a camera type change can recompute storage lenses
     * without a new capture settings event.
     */
    private var lastCaptureStreamSources: List<AutoflyCameraVideoStreamSource>? = null

    private val _currentCameraFlow = MutableStateFlow<Int?>(null)
    private val _availableCamerasFlow = MutableStateFlow<List<Int>?>(emptyList())
    private val _cameraTypeFlow = MutableStateFlow<String?>(null)
    private val _cameraModeFlow = MutableStateFlow<AutoflyCameraMode?>(null)
    private val _isRecordingFlow = MutableStateFlow(false)
    private val _recordingTimeSecondsFlow = MutableStateFlow<Int?>(null)
    private val _isShootingPhotoFlow = MutableStateFlow(false)
    private val _isShootingContinuousPhotoFlow = MutableStateFlow(false)

    private val _currentLensFlow = MutableStateFlow<AutoflyCameraVideoStreamSource?>(null)
    private val _availableLensesFlow = MutableStateFlow<List<AutoflyCameraVideoStreamSource>?>(emptyList())

    private val _cameraColorFlow = MutableStateFlow<String?>(null)
    private val _cameraStorageInfoFlow = MutableStateFlow<AutoflyCameraStorageInfo?>(null)
    private val _availableStorageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(emptyList())
    private val _useCurrentVideoFeedStorageLensFlow = MutableStateFlow(false)

    private val _ledOffWhenShootingFlow = MutableStateFlow<Boolean?>(null)

    private fun stopListeners() {
        availableCamerasListener?.let {
            MediaDataCenter.getInstance()?.cameraStreamManager
                ?.removeAvailableCameraUpdatedListener(it)
        }
        availableCamerasListener = null

        shutterButtonKey?.let {
            KeyManager.getInstance().cancelListen(it, this)
        }

        recordButtonKey?.let {
            KeyManager.getInstance().cancelListen(it, this)
        }

        // Cleared only after cancelling, since cancelListen needs the key.
        shutterButtonKey = null
        recordButtonKey = null

        stopThermalListeners()
        stopCameraListeners()
        stopLensListeners()

        // Set to null rather than to the initial empty list, so collectors can tell a stopped
        // camera from one with no cameras reported.
        _availableCamerasFlow.update {
            null
        }
        _currentCameraFlow.update {
            null
        }
    }

    private fun initCameraListeners() {
        // Called first so that a repeat call, for example after the current camera changes, does
        // not leave listeners on the previous index's keys.
        stopCameraListeners()

        // falls back to the main camera when the current index is unknown or out of range
        val cameraIndex = getCurrentCamera()?.let {
            // The camera index is used as an enum ordinal. A negative index or one past the last
            // entry gives null here.
            ComponentIndexType.entries.getOrNull(it)
        } ?: ComponentIndexType.LEFT_OR_MAIN

        // 1) camera type
        cameraTypeKey = CameraKey.KeyCameraType.create(cameraIndex)
        cameraTypeKey?.listen(this, false) { cameraType ->
            _cameraTypeFlow.update {
                cameraType?.name
            }
            _availableStorageLensesFlow.update {
                cameraType?.availableStorageLenses() ?: emptyList()
            }
            // Both this listener and the capture settings listener call the recompute, so the
            // storage lens result is correct whichever one reports first.
            recomputeStorageLenses()
        }

        // 2) camera mode
        cameraModeKey = CameraKey.KeyCameraMode.create(cameraIndex)
        cameraModeKey?.listen(this, false) { mode ->
            _cameraModeFlow.update {
                mode?.toAutoflyCameraMode()
            }
        }

        // 3) video stream source
        cameraVideoStreamSourceKey = CameraKey.KeyCameraVideoStreamSource.create(cameraIndex)
        cameraVideoStreamSourceKey?.listen(this, false) { source ->
            _currentLensFlow.update {
                source?.toAutoflyFormat()
            }
            // Rebuilt on every source change so that lens listeners follow the lens now selected.
            initLensListeners()
            // thermal opportunistic refresh when entering infrared
            if (source == CameraVideoStreamSourceType.INFRARED_CAMERA) {
                // Only runs for the infrared source; other sources leave the thermal values as
                // they were.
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
        isRecordingKey?.listen(this, false) { show ->
            _isRecordingFlow.update {
                // A null report counts as not recording, so the flow never holds null.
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

        // Also called here because the source listener only fires on a change.
        initLensListeners()

        // Runs after every key above is registered, so values it triggers go to listeners that are
        // already in place.
        refreshCameraValues(cameraIndex)
    }

}
