package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.sdk_dji_v5_impl.util.availableStorageLenses
import com.dorsalix.icarus.sdk_dji_v5_impl.util.isLedOffWhenShooting
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyCameraMode
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLabel
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.KeyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    // State
    private var lastCaptureStreamSources: List<AutoflyCameraVideoStreamSource>? = null
    /**
     * UNKNOWN, false and null here mean the value has not been pulled yet.
     */
    private val _currentLensFlow = MutableStateFlow(AutoflyCameraVideoStreamSource.UNKNOWN)
    private val _availableLensesFlow = MutableStateFlow<List<AutoflyCameraVideoStreamSource>?>(null)
    private val _cameraTypeFlow = MutableStateFlow<String?>(null)
    private val _cameraModeFlow = MutableStateFlow(AutoflyCameraMode.UNKNOWN)
    private val _cameraColorFlow = MutableStateFlow<String?>(null)
    private val _availableStorageLensesFlow = MutableStateFlow<List<AutoflyStorageLensSource>?>(null)
    private val _useCurrentVideoFeedStorageLensFlow = MutableStateFlow(false)
    private val _ledOffWhenShootingFlow = MutableStateFlow<Boolean?>(null)

    // Scope the camera and lens refresh jobs run in.
    private lateinit var refreshScope: CoroutineScope

    // Set once a camera-mode write has been acknowledged; pulled modes then no longer override it.
    @Volatile
    private var cameraModeWriteAcked = false

    private var cameraRefreshJob: Job? = null
    private var lensRefreshJob: Job? = null

    /** Pull every camera attribute from the aircraft into its flow. */
    private fun refreshCameraValues(camera: ComponentIndexType) = startCameraRefresh {
        pullCameraKey(this, CameraKey.KeyCameraType, camera, "Camera type") { type ->
            _cameraTypeFlow.update { type?.name }
            // The camera type decides which lenses can be stored; re-fold the storage lenses.
            _availableStorageLensesFlow.update {
                // A null type yields an empty list rather than null, so "pulled, nothing storable"
                // differs from "not yet pulled".
                type?.let { availableStorageLenses(it) } ?: emptyList()
            }
            recomputeStorageLenses()
        }
        pullCameraKey(this, CameraKey.KeyCaptureCameraStreamSettings, camera, "Capture stream settings") { settings ->
            lastCaptureStreamSources = settings?.cameraVideoStreamSources?.toAutoflyFormat()
            _useCurrentVideoFeedStorageLensFlow.update {
                // A null settings object or a null flag both count as false.
                settings?.requestCurrentScreen == true
            }
            // These are the lens sources the capture stream settings expose
            // for storage; re-fold now that they have changed.
            recomputeStorageLenses()
        }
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
        pullCameraKey(this, CameraKey.KeyCameraVideoStreamSource, camera, "Current lens") { lens ->
            val autoflyLens = lens?.toAutoflyFormat() ?: return@pullCameraKey
            // Don't replay what we already know.
            if (autoflyLens == _currentLensFlow.value) return@pullCameraKey
            _currentLensFlow.update { autoflyLens }
            initLensListeners()
            // Thermal values are pulled only when the active lens is the infrared camera.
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
     * Synchronized so concurrent starts cannot both launch and leave an orphaned job running.
     */
    @Synchronized
    private fun startCameraRefresh(block: suspend CoroutineScope.() -> Unit) {
        // Cancelling the old job also cancels every pull launched inside it, because each pull is
        // a child coroutine of that job. Only one camera refresh is ever active.
        cameraRefreshJob?.cancel()
        cameraRefreshJob = refreshScope.launch(block = block)
    }

    @Synchronized
    private fun cancelCameraRefresh() {
        cameraRefreshJob?.cancel()
        cameraRefreshJob = null
    }

    /**
     * Synchronized for the same reason as the camera refresh, with a separate job so lens and
     * camera refreshes cancel independently.
     */
    @Synchronized
    private fun startLensRefresh(block: suspend CoroutineScope.() -> Unit) {
        lensRefreshJob?.cancel()
        lensRefreshJob = refreshScope.launch(block = block)
    }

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
        // Each key gets its own coroutine, so one key that is slow or retrying does not hold back
        // the others.
        scope.launch {
            retryPull(
                name = "$name on $camera",
                isCurrent = { isCurrentCamera(camera) },
                logNotReady = true,
                call = { KeyManager.getInstance().getValue(KeyTools.createKey(key, camera)) },
                onSuccess = onSet,
            )
        }
    }

    /** Launch a retried pull of [key] for [lens], applied while that lens is still current. */
    internal fun <T : Any> pullLensKey(
        scope: CoroutineScope,
        key: DJIKeyInfo<T>,
        camera: ComponentIndexType,
        lens: CameraLensType,
        onSet: (T?) -> Unit,
    ) {
        // Launched in the caller's scope, so cancelling that scope, such as the lens refresh job,
        // stops this pull.
        scope.launch {
            retryPull(
                name = "$key on $camera/$lens",
                isCurrent = { isCurrentLens(camera, lens) },
                logNotReady = false,
                call = { KeyManager.getInstance().getValue(KeyTools.createCameraKey(key, camera, lens)) },
                onSuccess = onSet,
            )
        }
    }

}
