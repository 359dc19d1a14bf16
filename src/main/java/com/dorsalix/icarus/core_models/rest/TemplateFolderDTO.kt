/*
 * Groups optional folder-wide flight settings, where every field defaults to null so an unset
 * value stays distinct from false or zero.
 */
package com.dorsalix.icarus.core_models.rest

data class TemplateFolderDTO(
    val autoFlightSpeed: Float? = null,
    val globalHeight: Float? = null,
    val caliFlightEnable: Boolean? = null,
    val gimbalPitchMode: GimbalPitchModeDTO? = null,
    val globalHeadingParam: WaypointHeadingParamDTO? = null,
    val globalTurnMode: WaypointTurnModeDTO? = null,
    val useStraightLine: Boolean? = null,
)
