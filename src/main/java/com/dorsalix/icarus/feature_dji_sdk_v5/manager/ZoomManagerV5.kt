/*
 * Tracks the zoom ratio of the camera lens being streamed. When thermal picture-in-picture linking
 * applies, it copies the thermal zoom onto the visible zoom lens. init watches product connection,
 * and on connect starts two flows: one re-registers the zoom key listener on each lens change, the
 * other mirrors the stored link setting into a state flow. Every zoom update goes through
 * currentZoom, which feeds both a cached value and the zoom flow. destroy cancels all listeners
 * and jobs and clears the cache.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyZoomManager
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLensType
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.common.CameraLensType
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ZoomManagerV5(
    private val djiManager: DJIManager,
    private val keyManager: DJIKeyManager,
    private val videoManagerV5: VideoManagerV5,
    private val dataStoreRepository: DataStoreRepository
) : AutoflyZoomManager() {
    /**
     * When nothing is cached, the getter reads the zoom key synchronously for the current camera
     * and lens; any exception from that read yields null instead of propagating.
     */
    override var currentZoom: Float?
        get() = _currentZoom ?: runCatching {
            keyManager.get(
                djiKeyInfo = cameraKey,
                componentIndexType = videoManagerV5.currentCamera,
                cameraLensType = currentLens
            )?.toFloat()
        }.getOrNull()
        /**
         * Each assignment also pushes to the zoom flow, so observers see every change made here;
         * assigning null makes the getter fall back to a fresh key read.
         */
        protected set(value) {
            _currentZoom = value
            _currentZoomFlow.update { value }
        }
    override val thermalPipZoomLinkEnabledFlow: StateFlow<Boolean>
        get() = _thermalPipZoomLinkEnabledFlow.asStateFlow()
    private var _currentZoom: Float? = null
    /**
     * Starts true and stays true when the stored setting is absent, because the settings collector
     * maps null to true.
     */
    private val _thermalPipZoomLinkEnabledFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private var productListeningJob: Job? = null
    private var thermalPipZoomLinkListeningJob: Job? = null
    private var lensListeningJob: Job? = null
    private val currentLens: CameraLensType
        get() = videoManagerV5.currentLens.toLensType() ?: CameraLensType.CAMERA_LENS_DEFAULT

    /**
     * All three must hold: the thermal lens is showing, the link setting is on, and thermal PiP is
     * reported enabled; a null PiP state counts as off.
     */
    private val needLinkZoomLens: Boolean
        get() = currentLens == CameraLensType.CAMERA_LENS_THERMAL
                && _thermalPipZoomLinkEnabledFlow.value && djiManager.thermalPipEnabled == true

    override fun init() {
        // Cancelling first stops repeated init calls from stacking several connection collectors.
        stopProductListeningJob()
        productListeningJob = djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) startListeningLensChange()
                else stopListeningLensChange()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    override fun destroy() {
        stopListeningZoom()
        stopListeningLensChange()
        stopProductListeningJob()
        currentZoom = null
    }

    override fun toggleThermalPipZoomLinkEnabled() {
        // Stores the inverse of the current flow value; the flow itself changes only when the
        // settings flow re-emits and the collector in startListeningLensChange picks it up.
        defaultCoroutineScope.launch(defExpHandler) {
            dataStoreRepository.setBoolean(
                "drone_settings_thermal_pip_zoom_link",
                !_thermalPipZoomLinkEnabledFlow.value
            )
        }
    }

    private fun startListeningLensChange() {
        // Each lens emission drops the previous key listener before registering one for the new
        // lens, so only one zoom listener is held at a time.
        lensListeningJob = videoManagerV5.currentLensFLow
            .onEach { stopListeningZoom(); startListeningZoom() }
            .catch { }
            .launchIn(defaultCoroutineScope)
        thermalPipZoomLinkListeningJob = dataStoreRepository.getBooleanFlow(
            key = "drone_settings_thermal_pip_zoom_link"
        )
            .onEach { value ->
                _thermalPipZoomLinkEnabledFlow.update { value ?: true }
                if (needLinkZoomLens) {
                    handleThermalZoomChange()
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    private fun stopListeningLensChange() {
        stopListeningZoom()
        lensListeningJob.cancelCoroutine()
        lensListeningJob = null
        thermalPipZoomLinkListeningJob.cancelCoroutine()
        thermalPipZoomLinkListeningJob = null
    }

    private fun startListeningZoom() {
        val zoomKey = cameraKey
        // The wide lens is always reported as 1, whatever the key holds.
        currentZoom = if (currentLens == CameraLensType.CAMERA_LENS_WIDE) 1f
        else keyManager.get(
            djiKeyInfo = zoomKey,
            componentIndexType = videoManagerV5.currentCamera,
            cameraLensType = currentLens
        )?.toFloat()

        // The listener is registered with this instance as holder, which is how stopListeningZoom
        // removes it with a single cancelListen.
        keyManager.listen(
            key = zoomKey,
            componentIndexType = videoManagerV5.currentCamera,
            cameraType = currentLens,
            holder = this@ZoomManagerV5
        ) {
            currentZoom = if (currentLens == CameraLensType.CAMERA_LENS_WIDE) 1f
            else it?.toFloat()
            if (needLinkZoomLens) {
                handleThermalZoomChange()
            }
        }
        // Syncs once right after registering so the visible lens matches without waiting for the
        // first zoom change.
        if (needLinkZoomLens) {
            handleThermalZoomChange()
        }
    }

    private fun stopListeningZoom() {
        keyManager.cancelListen(this)
    }

    private fun stopProductListeningJob() {
        productListeningJob.cancelCoroutine()
        productListeningJob = null
    }

    private val cameraKey: DJIKeyInfo<Double>
        get() = when (videoManagerV5.currentLens) {
            // Only the infrared source reads the thermal zoom key; every other source uses the
            // camera zoom key.
            CameraVideoStreamSourceType.INFRARED_CAMERA -> CameraKey.KeyThermalZoomRatios
            CameraVideoStreamSourceType.ZOOM_CAMERA,
            CameraVideoStreamSourceType.DEFAULT_CAMERA -> CameraKey.KeyCameraZoomRatios

            else -> CameraKey.KeyCameraZoomRatios
        }

    // Applies the current thermal zoom to the visible (zoom or default) lens.
    private fun handleThermalZoomChange() {
        // Takes the first zoom or default source, so available sources [INFRARED_CAMERA,
        // ZOOM_CAMERA] give ZOOM_CAMERA. If neither exists or the zoom is unknown, nothing is
        // written.
        val visibleLens =
            videoManagerV5.availableLensesFlow.value.firstOrNull { it == CameraVideoStreamSourceType.ZOOM_CAMERA || it == CameraVideoStreamSourceType.DEFAULT_CAMERA }
        val value = currentZoom?.toDouble()
        if (visibleLens != null && value != null) {
            keyManager.set(
                djiKeyInfo = CameraKey.KeyCameraZoomRatios,
                componentIndexType = videoManagerV5.currentCamera,
                cameraLensType = visibleLens.toLensType() ?: CameraLensType.CAMERA_LENS_DEFAULT,
                param = value
            )
        }
    }
}
