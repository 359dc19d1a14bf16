/*
 * Converts flight log records between their REST form and their Room row by passing all fifteen
 * fields by position in the same order.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.FlightLogDTO

/**
 * Matching positions must line up between FlightLogDTO and FlightLogEntity, because same-typed
 * neighbours such as the String ids would swap silently.
 */
fun FlightLogDTO.toEntity() = FlightLogEntity(
    id, flightEndDate, createdAtId, teamName, teamId, companyId, pilotName,
    flightStartDate, name, ownerId, deviceId, createdAt, updatedAt, flightDuration, s3Path
)

fun FlightLogEntity.toDTO() = FlightLogDTO(
    id, flightEndDate, createdAtId, teamName, teamId, companyId, pilotName,
    flightStartDate, name, ownerId, deviceId, createdAt, updatedAt, flightDuration, s3Path
)
