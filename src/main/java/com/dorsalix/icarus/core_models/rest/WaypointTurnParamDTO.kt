/*
 * Pairs a turn mode, defaulting to coordinate turn, with an optional damping distance.
 */
package com.dorsalix.icarus.core_models.rest

data class WaypointTurnParamDTO(
    val turnMode: WaypointTurnModeDTO = WaypointTurnModeDTO.COORDINATE_TURN,
    val dampingDist: Float? = null
)
