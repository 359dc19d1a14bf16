/*
 * Holds a home point and radius, with opacity defaulting to fully opaque.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class AircraftLimitAnnotationModel(
    val homePoint: Point?,
    val radiusInMeters: Double,
    val opacity: Float = 1f,
)
