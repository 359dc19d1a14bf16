/*
 * Holds latitude, longitude, a gps flag and autoflyVersion, none of them nullable.
 */
package com.dorsalix.icarus.core_models.rest

data class LocationBody(
    val gps: Boolean,
    val lat: Double,
    val lng: Double,
    val autoflyVersion: Int
)
