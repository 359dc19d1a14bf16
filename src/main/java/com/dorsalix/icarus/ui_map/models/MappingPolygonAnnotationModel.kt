/*
 * Holds a nullable list of point lists with an opacity that defaults to fully opaque 1.0.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class MappingPolygonAnnotationModel(val points: List<List<Point>>?, val opacity: Float = 1.0f) {

}
