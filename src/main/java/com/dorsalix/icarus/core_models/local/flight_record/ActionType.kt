/*
 * Kinds of flight-record actions; each Action variant carries one as its type.
 */
package com.dorsalix.icarus.core_models.local.flight_record

enum class ActionType {
    PHOTO_TAKEN,
    VIDEO_STARTED,
    VIDEO_STOPPED,
    WAYPOINT_REACHED,
    GEOFENCE_RTH_CANCELED
}
