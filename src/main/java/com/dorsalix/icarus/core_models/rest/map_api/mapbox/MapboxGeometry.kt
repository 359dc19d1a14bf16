/*
 * Feature geometry: a type string plus a flat, nullable list of coordinates.
 */
package com.dorsalix.icarus.core_models.rest.map_api.mapbox

data class MapboxGeometry(
    val type: String?,
    val coordinates: List<Double>?
)
