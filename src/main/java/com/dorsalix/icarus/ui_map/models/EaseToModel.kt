/*
 * Camera ease request over a list of points. Only points and maxZoom are required, and duration
 * defaults to 500.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class EaseToModel(
    val points: List<Point>,
    val zoom: Double? = null,
    val event: MapMoveEvent = MapMoveEvent.DataPointsUpdate,
    val duration: Long = 500L,
    val maxZoom: Double,
    val centerOnPoint: Point? = null
)
