/*
 * Tracks the camera's laser rangefinder through DJI key listeners and publishes it as a state flow
 * of AutoflyLaserInfo. init follows product connection: on connect it registers listeners for work
 * mode, the enabled flag and measurement information, and on disconnect it removes them and resets
 * the info to defaults. Measurement updates replace the whole info but keep the separately
 * listened enabled flag and work mode, then raise an abnormal-reading event once per change of
 * measure state. Setters wrap keyManager.set callbacks in suspending calls, and the non-suspending
 * variants launch those calls in the default scope.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLaserMeasureState
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyLaserInfo
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toSdkFormat

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.camera.CameraType

import kotlin.coroutines.resume

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

import timber.log.Timber

class LaserManagerImpl(
    private val djiManager: AutoflyDJIManager,
    private val keyManager: DJIKeyManager,
    private val eventsManager: AutoflyEventsManager? = null
) : BaseManager(), LaserManager {

    companion object {
        private const val TAG = "LaserManager"
    }

    private var connectionJob: Job? = null
    /**
     * Last measure state seen by reportAbnormalReadingIfChanged; null means none seen since the
     * last stop, so the first abnormal reading after a reconnect is reported.
     */
    private var lastMeasureState: AutoflyLaserMeasureState? = null

    /**
     * Camera types counted as having a rangefinder; laserSupported checks the current
     * KeyCameraType against this list.
     */
    private val laserCameras = listOf(
        CameraType.ZENMUSE_H20,
        CameraType.ZENMUSE_H20N,
        CameraType.ZENMUSE_H20T,
        CameraType.ZENMUSE_H30,
        CameraType.ZENMUSE_H30T,
        CameraType.M30,
        CameraType.M30T,
        CameraType.M4E,
        CameraType.M4T,
        CameraType.M4D,
        CameraType.M4TD
    )

    private val _laserInfoFlow = MutableStateFlow(AutoflyLaserInfo())
    override val laserInfoFlow: StateFlow<AutoflyLaserInfo> = _laserInfoFlow.asStateFlow()

    /**
     * A camera not in the list still counts once a reading has produced a target location or
     * distance; after stopListening resets the info, only the camera type check can succeed.
     */
    override val laserSupported: Boolean
        get() = laserCameras.contains(keyManager.get(CameraKey.KeyCameraType))
                || laserInfo.targetLocation != null
                || laserInfo.targetDistance != null

    override val laserInfo get() = _laserInfoFlow.value

    override fun init() {
        // Cancels any earlier subscription so calling init twice leaves only one collector.
        connectionJob.cancelCoroutine()
        connectionJob = djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) {
                    startListening()
                } else {
                    stopListening()
                }
            }.catch { }.launchIn(defaultCoroutineScope)
    }

    override fun destroy() {
        connectionJob.cancelCoroutine()
        // stopListening also resets laserInfo to defaults before the scopes are cancelled.
        stopListening()
        cancelScopes()
    }

    private fun startListening() {
        keyManager.listen(CameraKey.KeyLaserWorkMode, this) {
            Timber.tag(TAG).d("Laser work mode changed: $it")
            _laserInfoFlow.update { info ->
                info.copy(workMode = it?.toAutoflyFormat() ?: AutoflyLaserWorkMode.UNKNOWN)
            }
        }
        keyManager.listen(CameraKey.KeyLaserMeasureEnabled, this) {
            Timber.tag(TAG).d("Laser enabled changed: $it")
            _laserInfoFlow.update { info ->
                info.copy(isEnabled = it == true)
            }
        }
        // Builds a fresh info from the measurement, then copies isEnabled and workMode from the
        // current value because those come from their own keys and would otherwise be overwritten.
        keyManager.listen(CameraKey.KeyLaserMeasureInformation, this) {
            _laserInfoFlow.update { info ->
                it.toAutoflyLaserInfo().copy(
                    isEnabled = info.isEnabled,
                    workMode = info.workMode
                )
            }
            // Runs after the update so it reads the measure state just stored.
            reportAbnormalReadingIfChanged()
        }
    }

    private fun reportAbnormalReadingIfChanged() {
        val currentMeasureState = _laserInfoFlow.value.measureState
        // Example: NORMAL, then abnormal state X, fires one event; a second X reading fires none;
        // a return to NORMAL only updates lastMeasureState, so a later X fires again.
        if (currentMeasureState != lastMeasureState) {
            // UNKNOWN is excluded along with NORMAL, so neither state raises an event.
            if (currentMeasureState != AutoflyLaserMeasureState.NORMAL &&
                currentMeasureState != AutoflyLaserMeasureState.UNKNOWN
            ) {
                eventsManager?.provideEvent(
                    AutoflyEvent.LrfReadingAbnormal(
                        state = currentMeasureState.name,
                        workMode = _laserInfoFlow.value.workMode.name
                    )
                )
            }
            lastMeasureState = currentMeasureState
        }
    }

    private fun stopListening() {
        // Removes every listener registered with this as owner, then clears the info so consumers
        // see no stale readings while disconnected.
        keyManager.cancelListen(this)
        _laserInfoFlow.update { AutoflyLaserInfo() }
        lastMeasureState = null
    }

    override suspend fun setLaserWorkModeSuspend(workMode: AutoflyLaserWorkMode): Boolean =
        suspendCancellableCoroutine { cont ->
            keyManager.set(CameraKey.KeyLaserWorkMode, workMode.toSdkFormat()) {
                Timber.tag(TAG).d("Set laser work mode to $workMode, result: $it")
                // Resumes only if the caller has not cancelled; the result is true when the
                // callback argument is null.
                if (cont.isActive) {
                    cont.resume(it == null)
                }
            }
        }

    override suspend fun setLaserEnabledSuspend(enabled: Boolean): Boolean =
        suspendCancellableCoroutine { cont ->
            keyManager.set(CameraKey.KeyLaserMeasureEnabled, enabled) {
                Timber.tag(TAG).d("Set laser enabled to $enabled, result: $it")
                if (cont.isActive) {
                    cont.resume(it == null)
                }
            }
        }

    override fun setLaserWorkMode(workMode: AutoflyLaserWorkMode) {
        // The Boolean result is discarded, so a failure shows only in the log line of the
        // suspending setter.
        defaultCoroutineScope.launch(defExpHandler) {
            setLaserWorkModeSuspend(workMode)
        }
    }

    override fun setLaserEnabled(enabled: Boolean) {
        defaultCoroutineScope.launch(defExpHandler) {
            setLaserEnabledSuspend(enabled)
        }
    }
}
