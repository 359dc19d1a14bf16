/*
 * Bundles one zone kind, its inclusion rule and the polygon they apply to.
 */
package com.dorsalix.icarus.core_models.local.geo

data class GeofenceZoneModel(
    val zone: GeofenceZone,
    val rule: GeofenceInclusionRule,
    val polygon: GeoPolygon
)
