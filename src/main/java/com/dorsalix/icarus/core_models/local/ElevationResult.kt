/*
 * Pairs a coordinate with its elevation, which is nullable, so a result may carry no value.
 */
package com.dorsalix.icarus.core_models.local

data class ElevationResult(
    val coordinate: AutoflyLocationCoordinate2D,
    val elevation: Double?
)
