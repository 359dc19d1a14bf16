/*
 * Holds a gimbal pitch and yaw angle, both optional and null by default.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class WaypointGimbalHeadingParam(
    val waypointGimbalPitchAngle: Int? = null,
    val waypointGimbalYawAngle: Int? = null,
)
