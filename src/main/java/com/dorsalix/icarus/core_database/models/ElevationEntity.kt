package com.dorsalix.icarus.core_database.models

import java.util.Locale

// Latitude/longitude are rounded to 5 decimal places and combined into a single String key.
data class ElevationEntity(
    val key: String,
    val latitude: Double,
    val longitude: Double,
    val elevation: Double
) {
    companion object {
        /**
         * Locale.US keeps '.' as the decimal separator whatever the device locale. For example,
         * (-33.8688, 151.2093) gives "-33.86880,151.20930".
         */
        fun keyOf(latitude: Double, longitude: Double): String =
            String.format(Locale.US, "%.5f,%.5f", latitude, longitude)
    }
}
