package com.dorsalix.icarus.core_sdk_architecture.utils

/**
 * Both methods signal an unavailable offset with null, so callers must handle a missing altitude.
 */
interface GeoidOffsetUtil {
    /**
     * Returns the EGM96 geoid offset at [latitude] / [longitude], or `null` if it
     * is unavailable.
     */
    fun getGeoidOffset(latitude: Double, longitude: Double): Double?

    /**
     * Converts an EGM96 altitude to a WGS84 altitude. Returns `null` if the offset
     * is unavailable.
     */
    fun egm96ToWGS84(
        egm96Altitude: Double,
        latitude: Double,
        longitude: Double
    ): Double?
}
