/*
 * Data record of a flight job, with creation and update timestamps and an optional library item
 * id.
 */
package com.dorsalix.icarus.core_models.rest

data class FlightJobDTO(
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
