/*
 * Coordinate system and height settings of a wayline; the two strings have defaults, and each
 * optional field left null is omitted when written.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class WaylineCoordinateSysParam(
    val coordinateMode: String = "WGS84",
    val heightMode: String = "aboveGroundLevel",
    val globalShootHeight: Float? = null,
    val surfaceFollowModeEnable: Boolean? = null,
    val surfaceRelativeHeight: Float? = null,
    val isRealtimeSurfaceFollow: Boolean? = null,
    val positioningType: PositioningType? = null,
)
