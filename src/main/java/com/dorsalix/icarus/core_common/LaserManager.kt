/*
 * Contract for a laser component. It has init and destroy for its lifecycle, a support flag, and
 * info both as a current value and as a StateFlow. Enabling and work mode each get a suspend
 * setter that returns a Boolean and a plain setter with no result.
 */
package com.dorsalix.icarus.core_common

import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode

import kotlinx.coroutines.flow.StateFlow

interface LaserManager {

    fun init()

    fun destroy()

    val laserSupported: Boolean

    val laserInfo: AutoflyLaserInfo
    val laserInfoFlow: StateFlow<AutoflyLaserInfo>

    suspend fun setLaserEnabledSuspend(enabled: Boolean): Boolean
    fun setLaserEnabled(enabled: Boolean)

    suspend fun setLaserWorkModeSuspend(workMode: AutoflyLaserWorkMode): Boolean
    fun setLaserWorkMode(workMode: AutoflyLaserWorkMode)
}
