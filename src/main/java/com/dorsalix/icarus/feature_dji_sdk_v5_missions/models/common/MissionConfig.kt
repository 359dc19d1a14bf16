package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.DroneInfo
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.mission.FinishAction
import com.dorsalix.icarus.core_models.local.mission.FlyToWaylineMode
import com.dorsalix.icarus.core_models.local.mission.PayloadInfo

/**
 * Only droneInfo and payloadInfo must be supplied; every other setting has a default, so on RC
 * loss the mission runs the HOVER lost action and finishing takes no action. takeOffRefPoint and
 * takeOffRefPointAGLHeight may stay null.
 */
data class MissionConfig(
    val flyToWaylineMode: FlyToWaylineMode = FlyToWaylineMode.SAFELY,
    val finishAction: FinishAction = FinishAction.NO_ACTION,
    val exitOnRcLost: ExitOnRCLost = ExitOnRCLost.EXECUTE_LOST_ACTION,
    val executeRCLostAction: ExecuteRCLostAction = ExecuteRCLostAction.HOVER,
    val takeOffSecurityHeight: Double = 10.0,
    val takeOffRefPointAGLHeight: Float? = null,
    val takeOffRefPoint: AutoflyLocationCoordinate3D? = null,
    val globalTransitionalSpeed: Float = 1.0f,
    val globalRHTHeight: Double = 50.0,
    val droneInfo: DroneInfo,
    val payloadInfo: PayloadInfo,
)
