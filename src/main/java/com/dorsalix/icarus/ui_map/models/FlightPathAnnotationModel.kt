/*
 * One flight path as a nullable point list with an opacity that defaults to 1.0.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class FlightPathAnnotationModel(
    val points: List<Point>?,
    val opacity: Float = 1.0f
)
