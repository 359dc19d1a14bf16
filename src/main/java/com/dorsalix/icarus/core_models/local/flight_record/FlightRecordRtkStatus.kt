package com.dorsalix.icarus.core_models.local.flight_record

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.local.RtkPositioningSolution

// RTK — clés courtes du JSON -> noms lisibles
data class FlightRecordRtkStatus(
    @SerializedName("svc")       val serviceState: String?,
    @SerializedName("sol")       val solution: RtkPositioningSolution,
    @SerializedName("fixAge")    val secondsSinceFix: Long?
)
