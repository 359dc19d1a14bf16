/*
 * Closed set of thirty flight modes, with UNKNOWN last at ordinal 29.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Adding a constant anywhere but the end shifts the ordinals of the constants after it.
 */
enum class AutoflyFlightMode {
    MANUAL, ATTI, GPS_NORMAL, POI, TAKE_OFF_READY,
    AUTO_TAKE_OFF, AUTO_LANDING, WAYPOINT, GO_HOME, VIRTUAL_STICK,
    SMART_FLIGHT, PANO, GPS_SPORT, GPS_TRIPOD, AUTO_AVOIDANCE,
    SMART_FLY, FORCE_LANDING, ATTI_LANDING, CLICK_GO,
    CINEMATIC, DRAW, FOLLOW_ME, GPS_NOVICE, QUICK_MOVIE, TAP_FLY,
    MASTER_SHOT, APAS, TIME_LAPSE, MOTOR_START, UNKNOWN
}
