/*
 * Names the two shoot trigger kinds of a polygon mission and maps them one to one onto the REST
 * DTO enum in both directions. Each constant carries the same string as its value and as its Gson
 * name.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.rest.MissionPolygonShootTypeDTO

const val MISSION_POLYGON_SHOOT_TYPE_TIME_VALUE = "time"
const val MISSION_POLYGON_SHOOT_TYPE_DISTANCE_VALUE = "distance"

enum class PolygonShootType(val value: String) {
    @SerializedName(MISSION_POLYGON_SHOOT_TYPE_TIME_VALUE)
    TIME(MISSION_POLYGON_SHOOT_TYPE_TIME_VALUE),

    @SerializedName(MISSION_POLYGON_SHOOT_TYPE_DISTANCE_VALUE)
    DISTANCE(MISSION_POLYGON_SHOOT_TYPE_DISTANCE_VALUE);
}

/**
 * The when has no else branch, so adding a constant to either enum stops compiling until both
 * mappers handle it.
 */
fun PolygonShootType.toMissionPolygonShootTypeDTO(): MissionPolygonShootTypeDTO {
    return when (this) {
        PolygonShootType.TIME -> MissionPolygonShootTypeDTO.TIME
        PolygonShootType.DISTANCE -> MissionPolygonShootTypeDTO.DISTANCE
    }
}

fun MissionPolygonShootTypeDTO.toPolygonShootType(): PolygonShootType {
    return when (this) {
        MissionPolygonShootTypeDTO.TIME -> PolygonShootType.TIME
        MissionPolygonShootTypeDTO.DISTANCE -> PolygonShootType.DISTANCE
    }
}
