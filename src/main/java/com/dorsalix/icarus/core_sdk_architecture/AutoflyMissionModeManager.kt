/*
 * Declares a mission-mode controller: its running flag, mission type and accepted target types,
 * plus suspending calls to choose an auto-sensing target by index or to stop.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyTargetType

/** Mission-mode contract for selecting and executing supported autofly flows. */
interface AutoflyMissionModeManager {
    val isExecuting: Boolean
    val missionType: AutoflyMissionType
    val supportedTargetTypes: Set<AutoflyTargetType>
    suspend fun selectAutoSensingTargetSuspend(index: Int, withToast: Boolean = true)
    suspend fun stopSuspend(withToast: Boolean = true)
}
