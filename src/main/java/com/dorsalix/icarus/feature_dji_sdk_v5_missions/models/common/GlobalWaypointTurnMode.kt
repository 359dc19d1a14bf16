/*
 * Lists the global waypoint turn modes, each paired with the string value stored for it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class GlobalWaypointTurnMode(val value: String) {
    COORDINATE_TURN("coordinateTurn"),
    TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE("toPointAndStopWithDiscontinuityCurvature"),
    TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE("toPointAndStopWithContinuityCurvature"),
    TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE("toPointAndPassWithContinuityCurvature")
}
