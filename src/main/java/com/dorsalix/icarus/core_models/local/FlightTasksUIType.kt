/*
 * Six task categories, each mapped to a mission screen by toScreen.
 */
package com.dorsalix.icarus.core_models.local

enum class FlightTasksUIType {
    TASKS,
    JOBS,
    SMART_INSPECT,
    WAYPOINTS,
    MAPPING,
    CORRIDOR
}
