/*
 * Room table listing flight log files awaiting sync.
 */
package com.dorsalix.icarus.core_database.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "flight_log_sync"
)
/**
 * An id of 0 lets Room assign the key on insert.
 */
data class FlightLogSyncEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val fileName: String,
    val creationTime: Long,
    val flightLogInfoId: Long? = null
)
