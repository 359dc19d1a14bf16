/*
 * Gson maps each shoot type constant to and from the same string that its value property holds.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

/**
 * Constants must be const to appear in the annotations below.
 */
const val MISSION_POLYGON_SHOOT_TYPE_TIME_VALUE = "time"
const val MISSION_POLYGON_SHOOT_TYPE_DISTANCE_VALUE = "distance"

enum class MissionPolygonShootTypeDTO(val value: String) {
    @SerializedName(MISSION_POLYGON_SHOOT_TYPE_TIME_VALUE) TIME(MISSION_POLYGON_SHOOT_TYPE_TIME_VALUE),
    @SerializedName(MISSION_POLYGON_SHOOT_TYPE_DISTANCE_VALUE) DISTANCE(MISSION_POLYGON_SHOOT_TYPE_DISTANCE_VALUE)
}
