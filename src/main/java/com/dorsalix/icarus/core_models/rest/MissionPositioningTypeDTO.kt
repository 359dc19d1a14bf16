/*
 * Each positioning type is tied to one wire string, which Gson reads and writes through
 * @SerializedName and which the value property also holds.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class MissionPositioningTypeDTO(val value: String) {
    @SerializedName(VALUE_POSITIONING_TYPE_GPS)
    GPS(VALUE_POSITIONING_TYPE_GPS),
    @SerializedName(VALUE_POSITIONING_TYPE_RTK_BASE_STATION)
    RTK_BASE_STATION(VALUE_POSITIONING_TYPE_RTK_BASE_STATION),
    @SerializedName(VALUE_POSITIONING_TYPE_QIAN_XUN)
    QIAN_XUN(VALUE_POSITIONING_TYPE_QIAN_XUN),
    @SerializedName(VALUE_POSITIONING_TYPE_CUSTOM)
    CUSTOM(VALUE_POSITIONING_TYPE_CUSTOM)
}

/**
 * These are top-level consts because annotation arguments must be compile-time constants, so one
 * string feeds both the annotation and value.
 */
const val VALUE_POSITIONING_TYPE_GPS = "GPS"
const val VALUE_POSITIONING_TYPE_RTK_BASE_STATION = "RTKBaseStation"
const val VALUE_POSITIONING_TYPE_QIAN_XUN = "QianXun"
const val VALUE_POSITIONING_TYPE_CUSTOM = "Custom"
