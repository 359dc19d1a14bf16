/*
 * Tracks compass calibration through two key listeners and exposes a calibrating flag and the
 * latest calibration state as state flows. It starts and stops calibration through key actions.
 * Start is refused while the motors are on. Failures are reported by writing a FAILED state into
 * the same flow the listener updates.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager

import dji.sdk.keyvalue.key.FlightControllerKey.KeyAreMotorsOn
import dji.sdk.keyvalue.key.FlightControllerKey.KeyCompassCalibrationStatus
import dji.sdk.keyvalue.key.FlightControllerKey.KeyCompassHasError
import dji.sdk.keyvalue.key.FlightControllerKey.KeyIsCompassCalibrating
import dji.sdk.keyvalue.key.FlightControllerKey.KeyStartCompassCalibration
import dji.sdk.keyvalue.key.FlightControllerKey.KeyStopCompassCalibration
import dji.sdk.keyvalue.value.flightcontroller.CompassCalibrationState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import timber.log.Timber

class CompassCalibrationManager(private val keyManager: DJIKeyManager, private val djiManager: DJIManager) : BaseManager() {

    /**
     * Gives false when the product is not initialised or the key returns null.
     */
    val needsCompassCalibration: Boolean
        get() = if (djiManager.isProductInit()) (keyManager.get(KeyCompassHasError) ?: false) == true else false

    private var isCalibratingCompassLocal: Boolean = false
        set(value) {
            field = value
            // tryEmit on a MutableStateFlow always succeeds, so this simply mirrors the field.
            _isCalibratingCompass.tryEmit(value)
        }

    private val _compassCalibrationState = MutableStateFlow<AutoflyCompassCalibrationState?>(null)
    val compassCalibrationState: StateFlow<AutoflyCompassCalibrationState?> = _compassCalibrationState.asStateFlow()

    private val _isCalibratingCompass = MutableStateFlow(isCalibratingCompassLocal)
    fun isCalibratingCompass(): StateFlow<Boolean> = _isCalibratingCompass.asStateFlow()

    fun initListeners() {
        keyManager.listen(KeyIsCompassCalibrating, this) {
            Timber.tag(TAG).i("KeyIsCompassCalibrating = $it")
            // A null value counts as not calibrating.
            isCalibratingCompassLocal = it == true
        }

        keyManager.listen(KeyCompassCalibrationStatus, this) {
            Timber.tag(TAG).i("KeyCompassCalibrationStatus = $it")
            _compassCalibrationState.value = AutoflyCompassCalibrationState(it)
        }
    }

    fun stopListeners() {
        // Cancels every listener registered with this holder, including both from initListeners.
        keyManager.cancelListen(this)
    }

    fun startCompassCalibration() {
        // A null motor reading counts as motors off, so calibration is attempted.
        if (keyManager.get(KeyAreMotorsOn) == true) {
            _compassCalibrationState.value = AutoflyCompassCalibrationState(
                CompassCalibrationState.FAILED,
                "Can't calibrate compass when motors on."
            )
            return
        }

        keyManager.action(KeyStartCompassCalibration) {
            // A non-null callback argument is treated as an error; on success the state is left to
            // the status listener.
            it?.let {
                _compassCalibrationState.value = AutoflyCompassCalibrationState(
                    CompassCalibrationState.FAILED,
                    "Error starting compass calibration: $it"
                )
            }
        }
    }

    fun stopCompassCalibration() {
        // The result of this action is not observed.
        keyManager.action(KeyStopCompassCalibration)
    }

    companion object {
        private const val TAG = "CompassCalibrationManager"
    }
}
