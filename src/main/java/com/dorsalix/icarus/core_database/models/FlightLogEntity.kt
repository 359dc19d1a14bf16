/*
 * Room table that caches flight log records locally.
 */
package com.dorsalix.icarus.core_database.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "flight_log_info"
)
/**
 * Only the String id is required and serves as the primary key, and every other column defaults to
 * null, so a row can be built from the id alone.
 */
data class FlightLogEntity(
    @PrimaryKey
    val id: String,
    val flightEndDate: String? = null,
    val createdAtId: String? = null,
    val teamName: String? = null,
    val teamId: String? = null,
    val companyId: String? = null,
    val pilotName: String? = null,
    val flightStartDate: String? = null,
    val name: String? = null,
    val ownerId: String? = null,
    val deviceId: String? = null,
    val createdAt: Long? = null,
    val updatedAt: Long? = null,
    val flightDuration: String? = null,
    val s3Path: String? = null
)
