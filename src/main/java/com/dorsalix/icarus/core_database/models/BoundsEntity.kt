/*
 * Stores a latitude/longitude bounding box by its four edges.
 */
package com.dorsalix.icarus.core_database.models

data class BoundsEntity(
    val latitudeNorth: Double,
    val longitudeEast: Double,
    val latitudeSouth: Double,
    val longitudeWest: Double,
)
