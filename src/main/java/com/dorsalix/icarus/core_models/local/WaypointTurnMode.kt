package com.dorsalix.icarus.core_models.local

/**
 * Declaration order sets the ordinals: CLOCKWISE is 0, COUNTER_CLOCKWISE is 1.
 */
enum class WaypointTurnMode {
    /**
     * Specifying the way to turn at waypoints: clockwise
     */
    CLOCKWISE,

    /**
     * Specifying the way to turn at waypoints: counterclockwise
     */
    COUNTER_CLOCKWISE
}
