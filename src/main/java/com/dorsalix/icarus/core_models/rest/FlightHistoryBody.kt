/*
 * Wraps a list of flight history records in one object.
 */
package com.dorsalix.icarus.core_models.rest

data class FlightHistoryBody(
    val flightHistory: List<FlightHistory>
)
