/*
 * Height modes, each carrying the same string as its Gson @SerializedName, so the JSON name and
 * the value property agree.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

/**
 * The strings come from the MissionHeightModeKt constants.
 */
enum class MissionHeightMode(val value: String) {
    @SerializedName(VALUE_RELATIVE_START_POINT) RELATIVE_TO_START_POINT(VALUE_RELATIVE_START_POINT),
    @SerializedName(VALUE_ABOVE_GROUND_LEVEL) ABOVE_GROUND_LEVEL(VALUE_ABOVE_GROUND_LEVEL),
    @SerializedName(VALUE_EGM96)EGM96(VALUE_EGM96),
    @SerializedName(VALUE_WGS84) WGS84(VALUE_WGS84),
    @SerializedName(VALUE_REAL_TIME_FOLLOW_SURFACE)
    REAL_TIME_FOLLOW_SURFACE(VALUE_REAL_TIME_FOLLOW_SURFACE)
}
