/*
 * Holds an asset's id and marker count, both nullable and defaulting to null.
 */
package com.dorsalix.icarus.core_models.rest

data class FlightTaskContextAsset(
    val totalMarkers: Int? = null,
    val id: String? = null,
)
