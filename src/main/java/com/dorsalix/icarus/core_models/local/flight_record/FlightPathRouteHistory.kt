/*
 * Records one flight path's times, distance, team and sync flag; entityId defaults to zero.
 */
package com.dorsalix.icarus.core_models.local.flight_record

data class FlightPathRouteHistory(
    val entityId: Long = 0,
    val flightPathId: String,
    val startTime: Long,
    val endTime: Long,
    val distance: Float,
    val isSynced: Boolean,
    val teamId: String
)
