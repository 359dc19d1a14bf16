/*
 * Maps each turn mode one-to-one, by matching constant name, between the local enum and the REST
 * DTO enum in both directions, so a round trip returns the same constant.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO

fun GlobalWaypointTurnMode.toWaypointTurnModeDTO(): WaypointTurnModeDTO =
    when (this) {
        GlobalWaypointTurnMode.COORDINATE_TURN -> WaypointTurnModeDTO.COORDINATE_TURN
        GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE -> WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE
        GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE -> WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE
        GlobalWaypointTurnMode.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE -> WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE
    }

/**
 * Neither when expression has an else branch and each lists every constant. Adding a constant to
 * either enum therefore stops compilation until both mappings gain a matching branch.
 */
fun WaypointTurnModeDTO.toWaypointTurnMode(): GlobalWaypointTurnMode =
    when (this) {
        WaypointTurnModeDTO.COORDINATE_TURN -> GlobalWaypointTurnMode.COORDINATE_TURN
        WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE -> GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE
        WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE -> GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE
        WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE -> GlobalWaypointTurnMode.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE
    }
