package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

open class AutoflyDroneViewModel(
    private val djiManager: AutoflyDJIManager,
    private val dataStoreRepository: DataStoreRepository,
    private val goHomeManager: AutoflyGoHomeManager,
    private val locationProvider: AutoflyUserLocationProvider,
    private val toastUtils: ToastUtils,
    private val audioUtil: AudioUtil?,
    private val eventsManager: AutoflyEventsManager,
    private val userConfigManager: UserConfigManager,
    private val sdkSyncManager: AutoflySyncSDKManager<*>?,
) : BaseViewModel(), KoinComponent {

    private var airSendCheckJob: Job? = null
    private var resetModeRetryJob: Job? = null
    private var homePointAudioPlayed: Boolean = false

    private fun checkAirSenseAutoPopup(airSense: AirSenseLevel) {
        // Cancel any earlier check so that only the latest level is acted on.
        airSendCheckJob.cancelCoroutine()
        airSendCheckJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            runAirSenseAutoPopupCheck(airSense)
        }
    }

    private fun setHomeLocationIfNeed() {
        // Only acts once the product is initialised and not reported as flying; a null flying
        // state counts as not flying.
        if (djiManager.isProductInit && djiManager.isFlying().isFlying() != true) {
            goHomeManager.setHomeLocationCurrentAircraftLocation {isSuccess ->
                if (isSuccess && !homePointAudioPlayed){
                    audioUtil?.playAudio(R.raw.home_point_updated)
                    homePointAudioPlayed = true
                }
            }
            // Only in autostart mode, and only on this not-flying path, is the failsafe action
            // switched to going home.
            if (CoreConfig.isAutostart) {
                defaultCoroutineScope.launch {
                    djiManager.setFailsafeAction(AutoflyFailsafeAction.GO_HOME)
                }
            }
        }
    }

    fun setHomeLocationCurrentRCLocation() {
        eventsManager.provideEvent(
            AutoflyEvent.MapHomePointSet("rc_location")
        )
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val location = locationProvider.getCurrentLocation()
            // Without a location the home point stays unchanged and only an error toast is shown.
            if (location == null) {
                toastUtils.showToast(R.string.error_happened)
                return@launch
            }
            goHomeManager.setHomeLocationCurrentRCLocation(location) { isSuccess ->
                if (isSuccess) {
                    audioUtil?.playAudio(R.raw.home_point_updated)
                    toastUtils.showToast(R.string.home_location_updated)
                }
            }
        }
    }

    override fun onCleared() {
        this.onDestroy()
        super.onCleared()
    }

    // Combines the auto download setting with the auto upload config; null when neither is on.
    private suspend fun getLandSyncMode(): SyncMode? {
        // A missing setting counts as off.
        val downloadEnable = dataStoreRepository.getBoolean("media_auto_download") ?: false
        val uploadEnabled = userConfigManager.isAutoUploadMedia
        return when {
            !downloadEnable && !uploadEnabled -> null
            downloadEnable == true && uploadEnabled -> SyncMode.ALL
            downloadEnable == true -> SyncMode.DOWNLOAD
            else -> SyncMode.UPLOAD
        }
    }

    private fun setDefaultMaxAltitudeIfNotSet() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val isSet = dataStoreRepository.getBoolean("default_max_altitude_set") ?: false
            // The flag is stored only after the drone accepts the value, so a failed attempt is
            // tried again on the next call.
            if (!djiManager.isProductInit || isSet) return@launch
            val result = djiManager.setMaxAltitude(120f)
            if (result) {
                dataStoreRepository.setBoolean(
                    "default_max_altitude_set",
                    true
                )
            }
        }
    }

    private fun startMediaModeRetryFlow() {
        // Stop any earlier retry job first, even when there is no sync manager, so at most one
        // retry flow runs.
        stopMediaModeRetryFlow()
        val syncManager = sdkSyncManager ?: return
        resetModeRetryJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            runMediaModeRetryFlow(syncManager)
        }
    }

    private suspend fun resetMediaModeOrFalse(syncManager: AutoflySyncSDKManager<*>): Boolean {
        return try {
            syncManager.resetMediaMode()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.tag(TAG).w(e, "startMediaModeRetryFlow: reset media mode failed")
            false
        }
    }

    private fun stopMediaModeRetryFlow() {
        Timber.tag(TAG).d("stopMediaModeRetryFlow: Stopping media mode retry flow")
        resetModeRetryJob.cancelCoroutine()
        resetModeRetryJob = null
    }

    companion object {
        internal val TAG: String = AutoflyDroneViewModel::class.java.name
    }
}
