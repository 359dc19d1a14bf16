/*
 * Holds a mission's settings in an immutable data class where every field has a default, so
 * callers pass only the values that differ. The three numeric defaults come from the top-level
 * constants in MissionConfigDTOKt, and the drone, payload and take-off reference fields stay null
 * when unset.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.DroneInfo
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.mission.FinishAction
import com.dorsalix.icarus.core_models.local.mission.FlyToWaylineMode
import com.dorsalix.icarus.core_models.local.mission.PayloadInfo

data class MissionConfigDTO(
    val flyToWaylineMode: FlyToWaylineMode = FlyToWaylineMode.SAFELY,
    val finishAction: FinishAction = FinishAction.NO_ACTION,
    val exitOnRcLost: ExitOnRCLost = ExitOnRCLost.EXECUTE_LOST_ACTION,
    val executeRCLostAction: ExecuteRCLostAction = ExecuteRCLostAction.HOVER,
    val takeOffSecurityHeight: Double = DEFAULT_TAKE_OFF_SECURITY_HEIGHT,
    val takeOffRefPointAGLHeight: Float? = null,
    val takeOffRefPoint: AutoflyLocationCoordinate3D? = null,
    val globalTransitionalSpeed: Float = DEFAULT_GLOBAL_TRANSITIONAL_SPEED,
    val globalRHTHeight: Double = DEFAULT_GLOBAL_RTH_HEIGHT,
    val droneInfo: DroneInfo? = null,
    val payloadInfo: PayloadInfo? = null,
)
