package com.dorsalix.icarus.core_database.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * flightPathId names the flight path the route was flown on; the schema has no foreign key on it.
 */
@Entity(
    tableName = "flight_path_route_history"
)
data class FlightPathRouteHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val flightPathId: String,
    val startTime: Long,
    val endTime: Long,
    val distance: Float,
    val isSynced: Boolean,
    val teamId: String
)
