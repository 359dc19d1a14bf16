/*
 * Maps between the REST job record and its database entity in both directions, copying the same
 * nine values by position.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.FlightJobDTO

/**
 * Arguments are positional, so swapping two same-typed parameters in either class would still
 * compile but exchange their values.
 */
fun FlightJobDTO.toEntity() = FlightJobEntity(id, updatedAt, createdAt, assignedId, jobId, companyId, teamId, title, libraryItemId)

fun FlightJobEntity.toDTO() = FlightJobDTO(id, updatedAt, createdAt, assignedId, jobId, companyId, teamId, title, libraryItemId)
