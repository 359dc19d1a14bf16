/*
 * Latitude and longitude as Double, altitude as Float; AutoflyLaserInfo uses it for the target
 * location.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyLocationCoordinate3D(
    val latitude: Double,
    val longitude: Double,
    val altitude: Float
)
