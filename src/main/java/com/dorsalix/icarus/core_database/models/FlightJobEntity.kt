/*
 * Defines a flat flight job record for the database layer.
 */
package com.dorsalix.icarus.core_database.models

/**
 * Every field is required and non-null except libraryItemId.
 */
data class FlightJobEntity (
    val id: String,
    val updatedAt: Long,
    val createdAt: Long,
    val assignedId: String,
    val jobId: String,
    val companyId: String,
    val teamId: String,
    val title: String,
    val libraryItemId: String? = null
)
