/*
 * Holds survey settings in which every field is nullable with a null default, so a caller can
 * leave any of them unset.
 */
package com.dorsalix.icarus.core_models.rest

data class MissionSurveySettingsDTO(
    val globalShootHeight: Float? = null,
    val surfaceFollowModeEnable: Boolean? = null,
    val isRealtimeSurfaceFollow: Boolean? = null,
    val surfaceRelativeHeight: Float? = null,
    val polygon: MissionPolygonDTO? = null
)
