/*
 * Declares a gimbal's observable state (mode, attitude and two heading values) as StateFlows, with
 * getters that read each flow's current value when accessed.
 */
package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import kotlinx.coroutines.flow.StateFlow

interface SdkDeviceGimbalContract {
    val modeFlow: StateFlow<AutoflyGimbalMode?>
    val attitudeFlow: StateFlow<AutoflyAttitude?>
    val heading360Flow: StateFlow<Double?>
    val headingRelativeToAircraftFlow: StateFlow<Double?>
    /**
     * Defaults to NO_YAW_SUPPORT, a flow holding false, for implementers that do not override it.
     */
    val yawAdjustSupportedFlow: StateFlow<Boolean> get() = NO_YAW_SUPPORT

    val mode: AutoflyGimbalMode? get() = modeFlow.value
    val attitude: AutoflyAttitude? get() = attitudeFlow.value
    val heading360: Double? get() = heading360Flow.value
    val headingRelativeToAircraft: Double? get() = headingRelativeToAircraftFlow.value

    fun onDeviceConnectionChange(isConnected: Boolean)
}
