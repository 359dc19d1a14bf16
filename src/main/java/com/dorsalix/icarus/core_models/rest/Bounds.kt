/*
 * Describes a geographic bounding box by its north, east, south and west edges.
 */
package com.dorsalix.icarus.core_models.rest

data class Bounds(
    val latitudeNorth: Double,
    val longitudeEast: Double,
    val latitudeSouth: Double,
    val longitudeWest: Double
)
