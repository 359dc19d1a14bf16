/*
 * Splits the four turn modes into stop and pass groups, with each mode in exactly one group.
 */
package com.dorsalix.icarus.core_models.rest

val WaypointTurnModeDTO.isStopMode: Boolean
    get() {
        return this == WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE ||
                this == WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE
    }

/**
 * Coordinate turn counts as a pass mode here.
 */
val WaypointTurnModeDTO.isPassMode: Boolean
    get() {
        return this == WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE ||
                this == WaypointTurnModeDTO.COORDINATE_TURN
    }
