package com.dorsalix.icarus.core_models.local.mission

/**
 * How the aircraft stops at waypoints during a mission.
 */
enum class AutoflyMissionWaypointsStopMode {
    /**
     * Always stop at all waypoints
     */
    STOP_AT_WAYPOINTS,

    /**
     * Stops the aircraft only at waypoints with actions
     */
    STOP_IF_ACTIONS_PRESENT,

    /**
     * Ignores stop actions, moves from waypoint to waypoint without stopping
     */
    NO_STOP
}
