/*
 * String values used for the wpml:waypointHeadingPathMode tag, matched when writing and parsing
 * XML.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class WaypointHeadingPathMode(val value: String) {
    CLOCKWISE(value = "clockwise"),
    COUNTER_CLOCKWISE(value = "counterClockwise"),
    FOLLOW_BAD_ARC(value = "followBadArc")
}
