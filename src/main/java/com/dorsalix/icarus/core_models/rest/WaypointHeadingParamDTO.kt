/*
 * Holds heading settings for one waypoint, defaulting to follow the wayline with no angle, point
 * of interest or index set.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

data class WaypointHeadingParamDTO(
    val headingMode: WaypointHeadingModeDTO = WaypointHeadingModeDTO.FOLLOW_WAYLINE,
    val headingAngle: Float? = null,
    val waypointPoiPoint: AutoflyLocationCoordinate3D? = null,
    val waypointHeadingAngleEnable: Boolean? = null,
    val waypointHeadingPoiIndex: Int? = null
)
