package com.dorsalix.icarus.core_models.local.flight_record

import com.google.gson.annotations.SerializedName

// Récap obstacle — toutes les clés optionnelles
data class FlightRecordObstacleInfo(
    @SerializedName("horiz") val horizontal: List<ObstacleData>? = null,
    @SerializedName("up")    val upward: ObstacleData? = null,
    @SerializedName("down")  val downward: ObstacleData? = null
)
