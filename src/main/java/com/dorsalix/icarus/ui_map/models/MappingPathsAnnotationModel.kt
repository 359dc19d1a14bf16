/*
 * Holds a nullable list of point lists as paths, with an opacity that defaults to 1.0.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class MappingPathsAnnotationModel(
    val paths: List<List<Point>>?,
    val opacity: Float = 1.0f
) {
}
