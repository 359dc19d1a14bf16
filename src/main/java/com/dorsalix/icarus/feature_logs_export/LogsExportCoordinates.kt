package com.dorsalix.icarus.feature_logs_export

/**
 * Geographic coordinates used in the exported logs metadata.
 */
data class LogsExportCoordinates(
    /** Latitude in decimal degrees. */
    val lat: Double,
    /** Longitude in decimal degrees. */
    val long: Double
)
