/*
 * Two direction constants, each carrying its string form in value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class AircraftPathMode(val value: String) {
    CLOCKWISE("clockwise"),
    COUNTER_CLOCKWISE("counterClockwise"),
}
