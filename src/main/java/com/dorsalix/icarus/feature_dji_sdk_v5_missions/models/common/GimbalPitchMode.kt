/*
 * Gimbal pitch modes, each paired with the string value that names it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class GimbalPitchMode(val value: String) {
    MANUAL(value = "manual"),
    USE_POINT_SETTING(value = "usePointSetting")
}
