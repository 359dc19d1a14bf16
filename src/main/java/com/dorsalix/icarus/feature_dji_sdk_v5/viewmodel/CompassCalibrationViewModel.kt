/*
 * Ties the compass calibration listeners to whether a drone is connected, and exposes calibration
 * state as LiveData. init() collects the connection flow in the default scope, starting listeners
 * on connect and stopping them on disconnect. onDestroy() cancels that collector, then stops the
 * listeners and any calibration. The remaining methods forward straight to the manager.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.AutoflyCompassCalibrationState
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.CompassCalibrationManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CompassCalibrationViewModel(
    private val djiManager: DJIManager,
    private val compassCalibrationManager: CompassCalibrationManager
) : BaseViewModel() {

    /**
     * Null states are filtered out, so observers only ever get real states. asLiveData collects
     * the flow only while the LiveData has active observers.
     */
    val compassCalibrationState: LiveData<AutoflyCompassCalibrationState> = compassCalibrationManager.compassCalibrationState.filterNotNull().asLiveData()
    val isCalibratingCompass: LiveData<Boolean> = compassCalibrationManager.isCalibratingCompass().asLiveData()
    var isCompassCalibrationDialogShown = false
    private var productListenJob: Job? = null

    fun init() {
        // An exception thrown inside onEach is caught below, and it ends collection quietly.
        productListenJob = djiManager.isProductConnectedFlow
            .onEach { isProductConnected ->
                if (isProductConnected) {
                    compassCalibrationManager.initListeners()
                } else {
                    compassCalibrationManager.stopListeners()
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    fun onDestroy() {
        // The job is cancelled before stopListeners, so a late connection event cannot register
        // the listeners again after they are stopped.
        productListenJob.cancelCoroutine()
        productListenJob = null

        compassCalibrationManager.stopListeners()
        stopCompassCalibration()
    }

    fun getCompassCalibrationNeed(): Boolean {
        return compassCalibrationManager.needsCompassCalibration
    }

    fun startCompassCalibration() {
        compassCalibrationManager.startCompassCalibration()
    }

    fun stopCompassCalibration() {
        compassCalibrationManager.stopCompassCalibration()
    }

}
