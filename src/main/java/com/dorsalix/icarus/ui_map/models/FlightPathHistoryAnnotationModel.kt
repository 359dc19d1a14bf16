/*
 * Flight routes as a nullable list of point lists that share one opacity.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class FlightPathHistoryAnnotationModel (
    val routes: List<List<Point>>?,
    val opacity: Float = 1.0f
)
