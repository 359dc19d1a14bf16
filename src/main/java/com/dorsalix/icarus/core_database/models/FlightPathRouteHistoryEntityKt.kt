/*
 * Converts route history between the Room row and the domain model, copying the seven values
 * positionally.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory

fun FlightPathRouteHistoryEntity.toModel() = FlightPathRouteHistory(
    id,
    flightPathId,
    startTime,
    endTime,
    distance,
    isSynced,
    teamId
)

/**
 * entityId becomes the primary key, so a model carrying its loaded id updates the same row.
 */
fun FlightPathRouteHistory.toEntity() = FlightPathRouteHistoryEntity(
    entityId,
    flightPathId,
    startTime,
    endTime,
    distance,
    isSynced,
    teamId
)
