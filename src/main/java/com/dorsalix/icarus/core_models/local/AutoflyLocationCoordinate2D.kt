package com.dorsalix.icarus.core_models.local

/**
 * A point on the map in degrees.
 */
data class AutoflyLocationCoordinate2D(
    val latitude: Double,
    val longitude: Double
)
