/*
 * Declares a plain enum of eight telemetry kinds, whose ordinals follow the declaration order.
 */
package com.dorsalix.icarus.ui_common

enum class TelemetryType {
    VERTICAL_SPEED,
    HORIZONTAL_SPEED,
    WIND,
    LRF_DISTANCE,
    HOME_DISTANCE,
    HOME_HEIGHT,
    ASL_ALTITUDE,
    RC_DRONE_DISTANCE
}
