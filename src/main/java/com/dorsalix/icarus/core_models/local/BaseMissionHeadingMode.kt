/*
 * Lists local mission heading modes and maps each one to the REST heading mode DTO.
 */
package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.WaypointHeadingModeDTO

enum class BaseMissionHeadingMode {
    AUTO,
    MANUAL,
    WAYPOINT_CUSTOM,
    TOWARDS_POINT_OF_INTEREST,
    USING_INITIAL_DIRECTION,
    SMOOTH_TRANSITION,
    FIXED,
    FOLLOW_WAYLINE
}

/**
 * The when has no else, so a newly added mode will not compile until it is mapped here.
 */
fun BaseMissionHeadingMode.toDto(): WaypointHeadingModeDTO {
    return when (this) {
        // Four modes all become FOLLOW_WAYLINE, so the DTO alone cannot tell them apart.
        BaseMissionHeadingMode.AUTO,
        BaseMissionHeadingMode.WAYPOINT_CUSTOM,
        BaseMissionHeadingMode.USING_INITIAL_DIRECTION,
        BaseMissionHeadingMode.FOLLOW_WAYLINE -> { WaypointHeadingModeDTO.FOLLOW_WAYLINE }
        BaseMissionHeadingMode.MANUAL -> { WaypointHeadingModeDTO.MANUALLY }
        BaseMissionHeadingMode.TOWARDS_POINT_OF_INTEREST -> { WaypointHeadingModeDTO.TOWARD_POI }
        BaseMissionHeadingMode.SMOOTH_TRANSITION -> { WaypointHeadingModeDTO.SMOOTH_TRANSITION }
        BaseMissionHeadingMode.FIXED -> { WaypointHeadingModeDTO.FIXED }
    }
}
