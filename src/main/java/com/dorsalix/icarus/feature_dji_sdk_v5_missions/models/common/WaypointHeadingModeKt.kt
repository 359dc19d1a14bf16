/*
 * Converts heading modes between the model enum and the DTO enum, one case per constant. A base
 * mission heading mode reaches the model enum through its DTO form.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.toDto
import com.dorsalix.icarus.core_models.rest.WaypointHeadingModeDTO

/**
 * The `when` is an expression with no else branch, so adding a constant to either enum breaks
 * compilation until it is mapped.
 */
fun WaypointHeadingMode.toWaypointHeadingModeDTO(): WaypointHeadingModeDTO {
    return when (this) {
        WaypointHeadingMode.FOLLOW_WAYLINE -> WaypointHeadingModeDTO.FOLLOW_WAYLINE
        WaypointHeadingMode.MANUALLY -> WaypointHeadingModeDTO.MANUALLY
        WaypointHeadingMode.SMOOTH_TRANSITION -> WaypointHeadingModeDTO.SMOOTH_TRANSITION
        WaypointHeadingMode.FIXED -> WaypointHeadingModeDTO.FIXED
        WaypointHeadingMode.TOWARD_POI -> WaypointHeadingModeDTO.TOWARD_POI
    }
}

/**
 * This is the exact inverse of the mapping above, so a round trip returns the same constant.
 */
fun WaypointHeadingModeDTO.toWaypointHeadingMode(): WaypointHeadingMode {
    return when (this) {
        WaypointHeadingModeDTO.FOLLOW_WAYLINE -> WaypointHeadingMode.FOLLOW_WAYLINE
        WaypointHeadingModeDTO.MANUALLY -> WaypointHeadingMode.MANUALLY
        WaypointHeadingModeDTO.SMOOTH_TRANSITION -> WaypointHeadingMode.SMOOTH_TRANSITION
        WaypointHeadingModeDTO.FIXED -> WaypointHeadingMode.FIXED
        WaypointHeadingModeDTO.TOWARD_POI -> WaypointHeadingMode.TOWARD_POI
    }
}

/**
 * The conversion goes through `toDto()` and then the DTO mapping.
 */
fun BaseMissionHeadingMode.toWaypointHeadingMode(): WaypointHeadingMode {
    return this.toDto().toWaypointHeadingMode()
}
