/*
 * Optional gimbal pitch and yaw angles for one waypoint, both defaulting to null.
 */
package com.dorsalix.icarus.core_models.rest

data class WaypointGimbalHeadingParamDTO(
    val waypointGimbalPitchAngle: Int? = null,
    val waypointGimbalYawAngle: Int? = null,
)
