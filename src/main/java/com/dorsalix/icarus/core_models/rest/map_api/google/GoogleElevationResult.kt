/*
 * One elevation sample: its elevation, location and resolution, all nullable.
 */
package com.dorsalix.icarus.core_models.rest.map_api.google

data class GoogleElevationResult(
    val elevation: Double?,
    val location: GoogleLocation?,
    val resolution: Double?
)
