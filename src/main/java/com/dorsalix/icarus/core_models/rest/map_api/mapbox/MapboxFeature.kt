/*
 * One tilequery feature holding its type, properties and geometry, each nullable.
 */
package com.dorsalix.icarus.core_models.rest.map_api.mapbox

data class MapboxFeature(
    val type: String?,
    val properties: MapboxProperties?,
    val geometry: MapboxGeometry?
)
