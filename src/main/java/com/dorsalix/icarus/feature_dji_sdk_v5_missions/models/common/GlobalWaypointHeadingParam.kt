/*
 * Holds the heading settings for waypoints, defaulting to FOLLOW_WAYLINE, angle 0, FOLLOW_BAD_ARC
 * path mode and no point of interest.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

data class GlobalWaypointHeadingParam(
    val waypointHeadingMode: WaypointHeadingMode = WaypointHeadingMode.FOLLOW_WAYLINE,
    val heading: Int = 0,
    val waypointHeadingPathMode: WaypointHeadingPathMode = WaypointHeadingPathMode.FOLLOW_BAD_ARC,
    val waypointPoiPoint: AutoflyLocationCoordinate3D? = null
)
