package com.dorsalix.icarus.core_database.models

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting a FlightRecordHistoryEntity also deletes its route rows. flightPathId must match an
 * existing parent id, or the insert fails.
 */
@Entity(
    tableName = "flight_path_route_history",
    foreignKeys = [
        ForeignKey(
            entity = FlightRecordHistoryEntity::class,
            parentColumns = ["id"],
            childColumns = ["flightPathId"],
            onDelete = ForeignKey.CASCADE
        )]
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
