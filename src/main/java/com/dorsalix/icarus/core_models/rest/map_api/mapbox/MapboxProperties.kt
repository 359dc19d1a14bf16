/*
 * Feature properties carrying nullable ele, level and index values.
 */
package com.dorsalix.icarus.core_models.rest.map_api.mapbox

data class MapboxProperties(
    val ele: Double?,
    val level: Int?,
    val index: Int?
)
