/*
 * Gimbal heading yaw references, north or aircraft, each with its string value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class GimbalHeadingYawBase(val value: String) {
    NORTH(value = "north"),
    AIRCRAFT(value = "aircraft")
}
