/*
 * Turn mode and damping distance for a waypoint, with defaults taken from the turn-param mapping
 * file.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class WaypointTurnParam constructor(
    val waypointTurnMode: GlobalWaypointTurnMode = GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE,
    val waypointTurnDampingDist: Double = DEFAULT_DAMPING_DISTANCE
)
