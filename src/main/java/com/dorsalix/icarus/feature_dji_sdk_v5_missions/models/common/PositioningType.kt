/*
 * Lists the positioning sources a mission can name and maps each one to the matching REST DTO
 * constant and back. The string constants are const val because annotation arguments must be
 * compile-time constants. This lets one literal feed both the Gson name and the value field.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.rest.MissionPositioningTypeDTO

const val VALUE_POSITIONING_TYPE_GPS = "GPS"
const val VALUE_POSITIONING_TYPE_RTK_BASE_STATION = "RTKBaseStation"
const val VALUE_POSITIONING_TYPE_QIAN_XUN = "QianXun"
const val VALUE_POSITIONING_TYPE_CUSTOM = "Custom"

enum class PositioningType(val value: String) {
    @SerializedName(VALUE_POSITIONING_TYPE_GPS)
    GPS(VALUE_POSITIONING_TYPE_GPS),

    @SerializedName(VALUE_POSITIONING_TYPE_RTK_BASE_STATION)
    RTK_BASE_STATION(VALUE_POSITIONING_TYPE_RTK_BASE_STATION),

    @SerializedName(VALUE_POSITIONING_TYPE_QIAN_XUN)
    QIAN_XUN(VALUE_POSITIONING_TYPE_QIAN_XUN),

    @SerializedName(VALUE_POSITIONING_TYPE_CUSTOM)
    CUSTOM(VALUE_POSITIONING_TYPE_CUSTOM);
}

/**
 * Both mappers are exhaustive whens, so a new constant on either side must be added here.
 */
fun PositioningType.toMissionPositioningTypeDTO(): MissionPositioningTypeDTO {
    return when (this) {
        PositioningType.GPS -> MissionPositioningTypeDTO.GPS
        PositioningType.RTK_BASE_STATION -> MissionPositioningTypeDTO.RTK_BASE_STATION
        PositioningType.QIAN_XUN -> MissionPositioningTypeDTO.QIAN_XUN
        PositioningType.CUSTOM -> MissionPositioningTypeDTO.CUSTOM
    }
}

fun MissionPositioningTypeDTO.toPositioningType(): PositioningType {
    return when (this) {
        MissionPositioningTypeDTO.GPS -> PositioningType.GPS
        MissionPositioningTypeDTO.RTK_BASE_STATION -> PositioningType.RTK_BASE_STATION
        MissionPositioningTypeDTO.QIAN_XUN -> PositioningType.QIAN_XUN
        MissionPositioningTypeDTO.CUSTOM -> PositioningType.CUSTOM
    }
}
