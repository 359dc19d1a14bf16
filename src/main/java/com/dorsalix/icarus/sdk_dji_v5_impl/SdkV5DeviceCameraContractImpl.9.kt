package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraStorageInfo
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.CameraAlert
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.camera.AutoTurnOffLED
import dji.sdk.keyvalue.value.camera.AutoTurnOffLEDMsg
import dji.sdk.keyvalue.value.camera.CameraColor
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.sdk.keyvalue.value.camera.CameraSDCardState
import dji.sdk.keyvalue.value.camera.CameraStorageInfos
import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.SSDOperationState
import dji.v5.common.callback.CommonCallbacks
import dji.v5.et.get
import dji.v5.manager.KeyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Bridges DJI KeyManager camera keys to StateFlows. Every listener is registered with this
 * instance as holder, so stopCameraListeners can cancel them by key and holder.
 */
class SdkV5DeviceCameraContractImpl(
    private val productContract: SdkDeviceProductContractImpl
) : SdkDeviceCameraContract {

    private var cameraTypeKey: DJIKey<CameraType>? = null
    private var cameraModeKey: DJIKey<CameraMode>? = null
    private var isRecordingKey: DJIKey<Boolean>? = null
    private var recordingTimeKey: DJIKey<Int>? = null
    private var isShootingPhotoKey: DJIKey<Boolean>? = null
    private var cameraVideoStreamSourceKey: DJIKey<CameraVideoStreamSourceType>? = null
    private var cameraVideoStreamSourceRangeKey: DJIKey<List<CameraVideoStreamSourceType>>? = null
    private var cameraShootingContinuousPhotosKey: DJIKey<Boolean>? = null
    private var cameraShootingPhotoPanoramaKey: DJIKey<Boolean>? = null
    private var shootPhotoNotAllowedKey: DJIKey<Boolean>? = null
    private var sdCardStateKey: DJIKey<CameraSDCardState>? = null
    private var ssdOperationStateKey: DJIKey<SSDOperationState>? = null
    private var cameraColorKey: DJIKey<dji.sdk.keyvalue.value.camera.CameraColor>? = null
    private var cameraStorageInfosKey: DJIKey<CameraStorageInfos>? = null
    private var captureCameraStreamSettingsKey: DJIKey<CameraStreamSettingsInfo>? = null
    private var ledOffWhenShootingKey: DJIKey<AutoTurnOffLEDMsg>? = null
    private var shootPhotoNotAllowed = false
    private var sdCardState: CameraSDCardState = CameraSDCardState.UNKNOWN

    private var ssdOperationState: SSDOperationState = SSDOperationState.UNKNOWN

    /**
     * Read across threads. Every camera mode change reported through the listener resets it to
     * false, and so does stopCameraListeners.
     */
    @Volatile
    private var cameraModeWriteAcked = false

    /**
     * Last source list seen from the capture stream settings key. Used to skip repeated identical
     * reports so the storage lens flows are not re-emitted or re-seeded.
     */
    private var lastCaptureStreamSources: List<AutoflyCameraVideoStreamSource>? = null

    private val _cameraTypeFlow = MutableStateFlow<String?>(null)
    private val _cameraModeFlow = MutableStateFlow<AutoflyCameraMode?>(null)
    private val _isRecordingFlow = MutableStateFlow(false)
    private val _recordingTimeSecondsFlow = MutableStateFlow<Int?>(null)
    private val _isShootingPhotoFlow = MutableStateFlow(false)
    private val _isShootingContinuousPhotoFlow = MutableStateFlow(false)
    private val _currentLensFlow = MutableStateFlow<AutoflyCameraVideoStreamSource?>(null)
    private val _availableLensesFlow = MutableStateFlow<List<AutoflyCameraVideoStreamSource>?>(null)
    private val _cameraAlertFlow = MutableStateFlow<CameraAlert>(CameraAlert.None)
    private val _cameraColorFlow = MutableStateFlow<String?>(null)
    private val _cameraStorageInfoFlow = MutableStateFlow<AutoflyCameraStorageInfo?>(null)
    private val _availableStorageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    private val _storageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    private val _useCurrentVideoFeedStorageLensFlow = MutableStateFlow(false)
    private val _ledOffWhenShootingFlow = MutableStateFlow<Boolean?>(null)

    /**
     * Returns null and registers no listeners when KeyManager.getInstance() yields null. Otherwise
     * it reads the type once, publishes it, and starts all listeners, so each call registers them
     * again.
     */
    override suspend fun getCameraType(): String? {
        val keyManager = KeyManager.getInstance() ?: return null
        val rawValue = keyManager.getValue(KeyTools.createKey<CameraType>(CameraKey.KeyCameraType))
        // The "CAMERA_TYPE_" prefix plus the enum name must match the format in the type listener,
        // or the flow would show two spellings for the same camera.
        val type = rawValue?.let { "CAMERA_TYPE_${it.name}" }.also {
            FPVManagerWrapper.log("Main Camera Type: $it")
        }
        _cameraTypeFlow.update { type }
        // Listeners start only after the one-off read is published, so any later change from the
        // listener replaces the initial value rather than being overwritten by it.
        startAllCameraListeners(keyManager)

        return type
    }

    private fun startAllCameraListeners(keyManager: KeyManager) {
        cameraTypeKey = KeyTools.createKey(CameraKey.KeyCameraType)
        keyManager.listen(
            cameraTypeKey,
            this, object : CommonCallbacks.KeyListener<CameraType> {
                override fun onValueChange(oldValue: CameraType?, newValue: CameraType?) {
                    FPVManagerWrapper.log("Camera Type Changed from: '$oldValue' to: '$newValue'")
                    _cameraTypeFlow.update { newValue?.let { "CAMERA_TYPE_${newValue.name}" } }
                }
            }
        )

        cameraModeKey = KeyTools.createKey(CameraKey.KeyCameraMode)
        keyManager.listen(
            cameraModeKey,
            this, object : CommonCallbacks.KeyListener<CameraMode> {
                override fun onValueChange(oldValue: CameraMode?, newValue: CameraMode?) {
                    // A mode change from the aircraft clears any earlier acknowledgement, so stale
                    // state is never carried into the new mode.
                    cameraModeWriteAcked = false
                    FPVManagerWrapper.log("Camera Mode Changed from: '$oldValue' to: '$newValue'")
                    _cameraModeFlow.update {
                        newValue?.let { AutoflyCameraMode.fromDjiCameraMode(it) }
                    }
                }
            }
        )

        cameraVideoStreamSourceKey =
            KeyTools.createKey(CameraKey.KeyCameraVideoStreamSource)
        keyManager.listen(
            cameraVideoStreamSourceKey,
            this, object : CommonCallbacks.KeyListener<CameraVideoStreamSourceType> {
                override fun onValueChange(
                    oldValue: CameraVideoStreamSourceType?,
                    newValue: CameraVideoStreamSourceType?,
                ) {
                    FPVManagerWrapper.log("Camera Source Changed from: '$oldValue' to: '$newValue'")
                    _currentLensFlow.update {
                        newValue?.let { AutoflyCameraVideoStreamSource.fromDjiVideoStreamSourceType(it) }
                    }
                }
            }
        )

        cameraVideoStreamSourceRangeKey =
            KeyTools.createKey(CameraKey.KeyCameraVideoStreamSourceRange)
        keyManager.listen(
            cameraVideoStreamSourceRangeKey,
            this, object : CommonCallbacks.KeyListener<List<CameraVideoStreamSourceType>?> {
                override fun onValueChange(
                    oldValue: List<CameraVideoStreamSourceType>?,
                    newValue: List<CameraVideoStreamSourceType>?,
                ) {
                    FPVManagerWrapper.log("Camera Source List Changed from: '$oldValue' to: '$newValue'")
                    _availableLensesFlow.update {
                        newValue?.map { source ->
                            AutoflyCameraVideoStreamSource.fromDjiVideoStreamSourceType(
                                source
                            )
                        }
                    }
                }
            }
        )

        isRecordingKey = KeyTools.createKey(CameraKey.KeyIsRecording)
        keyManager.listen(
            isRecordingKey,
            this, object : CommonCallbacks.KeyListener<Boolean> {
                override fun onValueChange(oldValue: Boolean?, newValue: Boolean?) {
                    FPVManagerWrapper.log("Is Recording Changed from: '$oldValue' to: '$newValue'")
                    // A null report is published as false, so this flow never holds null.
                    _isRecordingFlow.update {
                        newValue?.let {
                            newValue
                        } ?: false
                    }
                }
            }
        )

        recordingTimeKey = KeyTools.createKey(CameraKey.KeyRecordTimeInSeconds)
        keyManager.listen(
            recordingTimeKey,
            this, object : CommonCallbacks.KeyListener<Int> {
                override fun onValueChange(oldValue: Int?, newValue: Int?) {
                    FPVManagerWrapper.log("Recording Time Changed from: '$oldValue' to: '$newValue'")
                    // Unlike the boolean flows, a null recording time stays null rather than
                    // falling back to zero.
                    _recordingTimeSecondsFlow.update {
                        newValue?.let {
                            newValue
                        }
                    }
                }
            }
        )

        isShootingPhotoKey = KeyTools.createKey(CameraKey.KeyIsShootingSinglePhotoInUiMode)
        keyManager.listen(
            isShootingPhotoKey,
            this, object : CommonCallbacks.KeyListener<Boolean> {
                override fun onValueChange(oldValue: Boolean?, newValue: Boolean?) {
                    FPVManagerWrapper.log("Photo Shoot Changed from: '$oldValue' to: '$newValue'")
                    FPVManagerWrapper.log("Capture started: $newValue")
                    _isShootingPhotoFlow.update {
                        newValue?.let {
                            newValue
                        } ?: false
                    }
                }
            }
        )

        cameraShootingContinuousPhotosKey =
            KeyTools.createKey(CameraKey.KeyContinuousShootingPhotoInUiMode)
        keyManager.listen(
            cameraShootingContinuousPhotosKey,
            this, object : CommonCallbacks.KeyListener<Boolean> {
                override fun onValueChange(oldValue: Boolean?, newValue: Boolean?) {
                    FPVManagerWrapper.log("Photo Shoot Continuous Changed from: '$oldValue' to: '$newValue'")
                    _isShootingContinuousPhotoFlow.update {
                        newValue?.let {
                            newValue
                        } ?: false
                    }
                }
            }
        )

        cameraShootingPhotoPanoramaKey =
            KeyTools.createKey(CameraKey.KeyPanoramaShootingInUiMode)
        keyManager.listen(
            cameraShootingPhotoPanoramaKey,
            this, object : CommonCallbacks.KeyListener<Boolean> {
                override fun onValueChange(oldValue: Boolean?, newValue: Boolean?) {
                    FPVManagerWrapper.log("Photo Shoot Panorama Changed from: '$oldValue' to: '$newValue'")
                    _isShootingContinuousPhotoFlow.update {
                        newValue?.let {
                            newValue
                        } ?: false
                    }
                }
            }
        )

        shootPhotoNotAllowedKey =
            KeyTools.createKey(CameraKey.KeyIsShootPhotoNotAllowed)
        keyManager.listen(
            shootPhotoNotAllowedKey,
            this, object : CommonCallbacks.KeyListener<Boolean> {
                override fun onValueChange(oldValue: Boolean?, newValue: Boolean?) {
                    FPVManagerWrapper.log("Photo Shoot Allowed Changed from: '$oldValue' to: '$newValue'")
                    // A null value is ignored, so the last known flag remains in use for the
                    // alert.
                    newValue?.let {
                        shootPhotoNotAllowed = newValue
                        // The alert is rebuilt from the three cached inputs: shootPhotoNotAllowed,
                        // sdCardState and ssdOperationState. Each of their listeners must update
                        // its field before calling this.
                        updateCameraAlert()
                    }
                }
            }
        )

        sdCardStateKey = KeyTools.createKey(CameraKey.KeySDCardState)
        keyManager.listen(
            sdCardStateKey,
            this, object : CommonCallbacks.KeyListener<CameraSDCardState?> {
                override fun onValueChange(
                    oldValue: CameraSDCardState?,
                    newValue: CameraSDCardState?,
                ) {
                    FPVManagerWrapper.log("SD Card State Changed from: '$oldValue' to: '$newValue'")
                    // A null state keeps the previous card state instead of resetting it to
                    // UNKNOWN.
                    newValue?.let {
                        sdCardState = newValue
                        updateCameraAlert()
                    }
                }
            }
        )

        ssdOperationStateKey = KeyTools.createKey(CameraKey.KeySSDOperationState)
        keyManager.listen(
            ssdOperationStateKey,
            this, object : CommonCallbacks.KeyListener<SSDOperationState?> {
                override fun onValueChange(
                    oldValue: SSDOperationState?,
                    newValue: SSDOperationState?,
                ) {
                    FPVManagerWrapper.log("SSD State Changed from: '$oldValue' to: '$newValue'")
                    newValue?.let {
                        ssdOperationState = newValue
                        updateCameraAlert()
                    }
                }
            }
        )

        cameraColorKey = KeyTools.createKey(CameraKey.KeyCameraColor)
        keyManager.listen(
            cameraColorKey,
            this, object : CommonCallbacks.KeyListener<CameraColor?> {
                override fun onValueChange(
                    oldValue: CameraColor?,
                    newValue: CameraColor?,
                ) {
                    FPVManagerWrapper.log("Camera Color Changed from: '$oldValue' to: '$newValue'")
                    // The enum's toString() text is published as is, and null clears the flow.
                    _cameraColorFlow.update { newValue?.toString() }
                }
            }
        )

        cameraStorageInfosKey = KeyTools.createKey(CameraKey.KeyStorageInfos)
        keyManager.listen(
            cameraStorageInfosKey,
            this, object : CommonCallbacks.KeyListener<CameraStorageInfos?> {
                override fun onValueChange(
                    oldValue: CameraStorageInfos?,
                    newValue: CameraStorageInfos?,
                ) {
                    FPVManagerWrapper.log("Camera Storage Infos Changed from: '$oldValue' to: '$newValue'")
                    _cameraStorageInfoFlow.update {
                        newValue?.let {
                            // Only the picture count and the remaining record time are carried
                            // over from CameraStorageInfos.
                            AutoflyCameraStorageInfo(
                                availableCaptureCount = newValue.availablePictureCount,
                                availableCaptureTimeInSeconds = newValue.availableRecordTimeInSeconds,
                            )
                        }
                    }
                }
            }
        )

        captureCameraStreamSettingsKey =
            KeyTools.createKey(CameraKey.KeyCaptureCameraStreamSettingsInfo)
        keyManager.listen(
            captureCameraStreamSettingsKey,
            this, object : CommonCallbacks.KeyListener<CameraStreamSettingsInfo?> {
                override fun onValueChange(
                    oldValue: CameraStreamSettingsInfo?,
                    newValue: CameraStreamSettingsInfo?,
                ) {
                    FPVManagerWrapper.log(
                        "Capture Camera Stream Settings Info Changed from: '${
                            oldValue?.availableCameraSourceList
                        }' to: '${newValue?.availableCameraSourceList}'"
                    )
                    // A null settings value or a null source list changes nothing. An empty list
                    // is still compared and published.
                    newValue?.availableCameraSourceList?.map {
                        AutoflyCameraVideoStreamSource.fromDjiVideoStreamSourceType(it)
                    }?.let { sourcesList ->
                        val currentSources = _availableStorageLensesFlow.value
                        // The comparison uses the mapped lists, so a report whose sources map to
                        // the same values as last time is ignored entirely.
                        if (lastCaptureStreamSources != sourcesList) {
                            lastCaptureStreamSources = sourcesList
                            _availableStorageLensesFlow.update {
                                newValue.availableCameraSourceList.map { source ->
                                    AutoflyStorageLensSource.fromAutoflyCameraVideoStreamSource(
                                        AutoflyCameraVideoStreamSource.fromDjiVideoStreamSourceType(
                                            source
                                        )
                                    )
                                }
                            }

                            // Seed the selected storage lenses only the first time sources arrive
                            if (currentSources.isNullOrEmpty()) {
                                _storageLensesFlow.update {
                                    // The `it ?:` keeps an existing selection. Seeding only fills
                                    // the selected lenses while they are still null.
                                    it ?: newValue.availableCameraSourceList.map { source ->
                                        AutoflyStorageLensSource.fromAutoflyCameraVideoStreamSource(
                                            AutoflyCameraVideoStreamSource.fromDjiVideoStreamSourceType(
                                                source
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )

        // The synchronous read depends on captureCameraStreamSettingsKey having been assigned
        // above. `!= false` registers the LED listener when the list is empty and also when the
        // key, value or list is null.
        if (captureCameraStreamSettingsKey?.get()?.availableCameraSourceList?.isEmpty() != false) {
            ledOffWhenShootingKey = KeyTools.createKey(CameraKey.KeyAutoTurnOffLEDMsg)
            keyManager.listen(
                ledOffWhenShootingKey,
                this, object : CommonCallbacks.KeyListener<AutoTurnOffLEDMsg?> {
                    override fun onValueChange(
                        oldValue: AutoTurnOffLEDMsg?,
                        newValue: AutoTurnOffLEDMsg?,
                    ) {
                        FPVManagerWrapper.log(
                            "Led Off When Shooting Changed from: '$oldValue' to: '$newValue'"
                        )
                        _ledOffWhenShootingFlow.update {
                            // Only ON_WHEN_SHOOTING maps to true. AUTO, any other value and a null
                            // message all map to false, so after the first report this flow never
                            // returns to null while listening.
                            when (newValue?.autoTurnOffLEDMsg) {
                                AutoTurnOffLED.AUTO -> false
                                AutoTurnOffLED.ON_WHEN_SHOOTING -> true
                                else -> false
                            }
                        }
                    }
                }
            )

        }
    }

    /**
     * Cancels every registered listener, then clears the keys and returns all cached state and
     * flows to their initial values. After this, a later getCameraType starts from the same state
     * as a fresh instance.
     */
    private fun stopCameraListeners() {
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
        // The keys are nulled only after cancelListen, because each cancel needs its key. Nulling
        // them also stops a second stop call from cancelling again.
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
        // The cached alert inputs are reset together with the alert flow, so the next listener
        // report rebuilds the alert from defaults rather than from values left over from a
        // previous connection.
        shootPhotoNotAllowed = false
        sdCardState = CameraSDCardState.UNKNOWN
        ssdOperationState = SSDOperationState.UNKNOWN
        _cameraColorFlow.update { null }
        _cameraStorageInfoFlow.update { null }
        _ledOffWhenShootingFlow.update { null }
        stopFrameListener()
        _cameraAlertFlow.update { CameraAlert.None }
        _cameraTypeFlow.update { null }
        _cameraModeFlow.update { null }
        cameraModeWriteAcked = false
        _isShootingPhotoFlow.update { false }
        _isShootingContinuousPhotoFlow.update { false }
        _currentLensFlow.update { null }
        _availableLensesFlow.update { null }
        _availableStorageLensesFlow.update { null }
        _isRecordingFlow.update { false }
        _recordingTimeSecondsFlow.update { null }
        // Both this field and the selected lenses are cleared, so the next source list is treated
        // as new and seeds the selection again.
        lastCaptureStreamSources = null
        _storageLensesFlow.update { null }
        _useCurrentVideoFeedStorageLensFlow.update { false }
    }

    init {
        initInternal()
    }

    private fun initInternal() {
        FPVManagerWrapper.log("SDKManagerCameraWrapper.init")
    }
}
