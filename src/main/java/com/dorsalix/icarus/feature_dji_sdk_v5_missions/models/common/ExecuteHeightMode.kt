/*
 * Three constants whose value holds each string form, with WGS84 kept uppercase unlike the others.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class ExecuteHeightMode(val value: String) {
    WGS84(value = "WGS84"),
    RELATIVE_TO_START_POINT(value = "relativeToStartPoint"),
    REAL_TIME_FOLLOW_SURFACE(value = "realTimeFollowSurface"),
}
