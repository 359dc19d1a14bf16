package com.dorsalix.icarus.ui_map.map

/**
 * Origin of a map update.
 */
enum class UpdateSource {
    /**
     * File-private, so nothing outside this file can name these values.
     */
    MISSION_PREVIEW,
    FLIGHT_PATH,
    TASK_MARKERS,
    WIND_TURBINE_LOCATION,
    LOCATION_UPDATE,
    HOME_LOCATION_UPDATE,
    MANUAL_REQUEST,
}
