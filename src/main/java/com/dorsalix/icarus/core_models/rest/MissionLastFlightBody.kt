/*
 * Holds one timestamp in epoch milliseconds, defaulting to the moment of construction.
 */
package com.dorsalix.icarus.core_models.rest

data class MissionLastFlightBody(
    val lastFlight: Long = System.currentTimeMillis()
)
