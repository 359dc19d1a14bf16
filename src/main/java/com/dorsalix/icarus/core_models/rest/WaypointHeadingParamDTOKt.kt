package com.dorsalix.icarus.core_models.rest

// Copies the POI point too, so the result does not share it with the original
fun WaypointHeadingParamDTO.copyHeadingParam(): WaypointHeadingParamDTO {
    // Plain copy() is shallow; a null POI point stays null.
    return copy(waypointPoiPoint = waypointPoiPoint?.copy())
}
