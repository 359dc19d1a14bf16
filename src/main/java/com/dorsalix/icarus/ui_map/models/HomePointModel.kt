/*
 * Holds an optional Point with a home-mode flag that defaults to true and an opacity of 1.0.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class HomePointModel(val location: Point? = null, val isHomeMode: Boolean = true, val opacity: Float = 1.0f) {

}
