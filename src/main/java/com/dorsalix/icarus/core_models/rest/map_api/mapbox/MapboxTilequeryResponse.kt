/*
 * Top-level tilequery reply: a type string and a nullable list of features.
 */
package com.dorsalix.icarus.core_models.rest.map_api.mapbox

data class MapboxTilequeryResponse (
    val type: String?,
    val features:List<MapboxFeature>?
)
