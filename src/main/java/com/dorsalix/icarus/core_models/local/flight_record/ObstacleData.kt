/*
 * One Gson-mapped obstacle reading: JSON keys "dist" and "lvl" fill distance and level.
 */
package com.dorsalix.icarus.core_models.local.flight_record

import com.google.gson.annotations.SerializedName

data class ObstacleData(
    val angle: Int? = null,
    @SerializedName("dist")  val distance: Float,
    @SerializedName("lvl")   val level: Int
)
