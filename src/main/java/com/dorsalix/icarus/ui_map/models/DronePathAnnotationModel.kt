/*
 * Drone path split into separate point segments that share one opacity.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class DronePathAnnotationModel (
    val segments: List<List<Point>>,
    val opacity: Float = 1.0f
)
