/*
 * Relays camera setting changes from callers to the photo/video manager or to an optional settings
 * data source, each on a background coroutine, and exposes that data source's state. Lifecycle
 * events drive a connection watcher kept in listeningJob: on start it collects the DJI manager's
 * product-connection flow, starting data source listening when connected and stopping it when
 * disconnected. On stop it cancels that watcher, stops listening and calls cancelScopes. The SD
 * card format and camera reset calls can also show a toast telling whether they succeeded.
 */
package com.dorsalix.icarus.core_sdk_architecture.camera_settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.CameraSettingsState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import com.dorsalix.icarus.core_sdk_architecture.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The data source is optional. When it is null, the state getters return null, and the LED, gimbal
 * and storage lens setters and the start/stop listening calls do nothing.
 */
class AutoflyCameraSettingsManager(
    private val djiManager: AutoflyDJIManager,
    private val dataSource: AutoflyCameraSettingsDataSource? = null,
    private val photoVideoManager: AutoflyShootPhotoVideoManager,
    private val toastUtils: ToastUtils,
) : BaseManager() {

    // Core

    private var listeningJob: Job? = null

    // Public

    fun getState(): CameraSettingsState? = dataSource?.state

    /**
     * Returns null rather than an empty flow when there is no data source, so callers must handle
     * both cases.
     */
    fun getStateFlow(): Flow<CameraSettingsState>? = dataSource?.stateFlow

    fun changeCameraMode(mode: AutoflyCameraMode) {
        // Like every setter below, this returns at once without waiting. The caller gets no result
        // and no sign of whether the camera accepted the value.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setCameraModeSuspend(mode)
        }
    }

    fun changeIntervalShootSeconds(seconds: Int) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setIntervalShootIntervalSuspend(seconds)
        }
    }

    fun changeIntervalShootPhotosCount(photosCount: Int) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setIntervalShootPhotosCountSuspend(photosCount)
        }
    }

    fun changeAEBExposureOffset(offset: AutoflyAEBExposureOffset) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setAEBExposureOffsetSuspend(offset)
        }
    }

    fun changeAEBPhotoCount(count: Int) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setAEBPhotoCountSuspend(count)
        }
    }

    fun changePanoramaMode(mode: AutoflyPanoramaMode) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setPanoramaModeSuspend(mode)
        }
    }

    fun changePhotoRatio(ratio: AutoflyPhotoRatio) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setPhotoRatioSuspend(ratio)
        }
    }

    fun changePhotoFormat(format: AutoflyPhotoFormat) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setPhotoFormatSuspend(format)
        }
    }

    fun changeVideoResolution(resolution: AutoflyCameraVideoResolution) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setVideoResolutionSuspend(resolution)
        }
    }

    fun changeVideoFrameRate(frameRate: AutoflyCameraFrameRate) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            photoVideoManager.setVideoFrameRateSuspend(frameRate)
        }
    }

    /**
     * Handled by the data source rather than the photo/video manager; with no data source the call
     * has no effect.
     */
    fun changeLEDOffWhenShooting(isOff: Boolean) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            dataSource?.changeLEDOffWhenShooting(isOff)
        }
    }

    fun changeLockGimbalWhenShooting(isLocked: Boolean) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            dataSource?.changeLockGimbalWhenShooting(isLocked)
        }
    }

    fun formatSdCard(withMessage: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // If the format call throws, it is treated like a returned false, so the failure
            // message is shown when withMessage is true.
            val formatSuccess = try {
                photoVideoManager.formatSdCardSuspend()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.tag("CameraSettingsManager").e(e, "SD card format failed")
                false
            }
            // With withMessage false the outcome is logged only on exception, and a returned false
            // leaves no trace.
            if (withMessage) {
                toastUtils.showToast(
                    if (formatSuccess) R.string.sd_card_formatted
                    else R.string.sd_card_format_failed
                )
            }
        }
    }

    fun resetCameraSettings(withMessage: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // An exception here skips the toast. Only a returned false shows
            // the failure message.
            val resetSuccess = photoVideoManager.resetCameraSettingsSuspend()
            if (withMessage) {
                toastUtils.showToast(
                    if (resetSuccess) R.string.camera_settings_reset_success
                    else R.string.camera_settings_reset_failed
                )
            }
        }
    }

    /**
     * Forwarded to the data source only; nothing here checks it against the lens selections made
     * through changeStorageLens.
     */
    fun changeUseCurrentVideoFeedStorageLens(useCurrent: Boolean) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            dataSource?.changeUseCurrentVideoFeedStorageLens(useCurrent)
        }
    }

    /**
     * Passes the lens and its selected flag straight through, so toggling a lens on or off is one
     * call per lens.
     */
    fun changeStorageLens(source: AutoflyStorageLensSource, isSelected: Boolean) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            dataSource?.changeStorageLens(source, isSelected)
        }
    }

    // Core

    val lifecycleObserver: LifecycleEventObserver by lazy {
        // Built lazily, so each access returns the same observer instance and adding or removing
        // it on a lifecycle refers to one object. ON_START maps to onCreate and ON_STOP to
        // onDestroy; all other events are logged and ignored.
        LifecycleEventObserver { _, event ->
            Timber.tag("CameraSettingsManager").d("lifecycle event: $event")
            when (event) {
                Lifecycle.Event.ON_START -> onCreate()
                Lifecycle.Event.ON_STOP -> onDestroy()
                else -> {
                    // do nothing
                }
            }
        }
    }

    private fun onCreate() {
        Timber.tag("CameraSettingsManager").d("onCreate")

        // Cancels any watcher left from an earlier ON_START, so two collectors never toggle
        // listening at the same time.
        listeningJob.cancelCoroutine()
        listeningJob = null

        // Every emission is acted on, so repeated true values call startListening again. If the
        // flow fails, the catch ends collection without a message and listening stays in whatever
        // state it last had.
        listeningJob = djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) {
                    startListening()
                } else {
                    stopListening()
                }
            }
            .catch {
                // Errors are ignored
            }
            .launchIn(defaultCoroutineScope)
    }

    private fun onDestroy() {
        Timber.tag("CameraSettingsManager").d("onDestroy")

        // The watcher is cancelled before listening is stopped, so connection emissions no longer
        // drive listening once shutdown begins.
        listeningJob.cancelCoroutine()
        listeningJob = null

        stopListening()

        // Runs last, after listening has been stopped through the data source.
        cancelScopes()
    }

    private fun startListening() {
        // Does nothing when no data source was supplied.
        dataSource?.startListening()
    }

    private fun stopListening() {
        dataSource?.stopListening()
    }
}
