/*
 * Holds one waypoint's heading settings. It defaults to smooth transition, heading 0, the angle
 * flag set to true and the bad-arc path mode, while the point of interest and the POI index stay
 * null unless set.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

data class WaypointHeadingParam(
    val waypointHeadingMode: WaypointHeadingMode = WaypointHeadingMode.SMOOTH_TRANSITION,
    val heading: Float = 0f,
    val waypointPoiPoint: AutoflyLocationCoordinate3D? = null,
    val waypointHeadingAngleEnable: Boolean? = true,
    val headingPathMode: WaypointHeadingPathMode = WaypointHeadingPathMode.FOLLOW_BAD_ARC,
    val waypointHeadingPoiIndex: Int? = null
)
