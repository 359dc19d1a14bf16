package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO

/**
 * Every setting defaults to null except autoCloseMissionViewOnStart, which defaults to true but is
 * still nullable, so readers must handle true, false and null.
 */
data class MissionsConfig(
    /**
     *  The default action to execute when a waypoint mission finishes.
     */
    val finishAction: BaseMissionFinishAction? = null,

    /**
     *  The default action to execute when signal from RC is lost.
     */
    val lostAction: ExecuteRCLostAction? = null,

    /**
     * The default condition for exiting the waypoint mission due to RC loss.
     */
    val exitOnRCLost: ExitOnRCLost? = null,

    /**
     * The default mission transitional speed for waypoint missions
     */
    val transitionalSpeed: Float? = null,

    val headingMode: BaseMissionHeadingMode? = null,

    val waypointsStopMode: AutoflyMissionWaypointsStopMode? = null,

    val turnModeOnStop: WaypointTurnModeDTO? = null,

    val turnModeOnPass: WaypointTurnModeDTO? = null,

    val autoCloseMissionViewOnStart: Boolean? = true,
)
