/*
 * Moves sync records between the domain model and the Room row; the model has no id, so a round
 * trip loses row identity.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyFlightLogSync

/**
 * id is fixed at 0L so that Room generates a new key, and inserting this entity therefore always
 * adds a row.
 */
fun AutoflyFlightLogSync.toEntity() =
    FlightLogSyncEntity(
        id = 0L,
        fileName = fileName,
        creationTime = creationTime,
        flightLogInfoId = flightLogInfoId
    )

fun FlightLogSyncEntity.toModel() =
    AutoflyFlightLogSync(
        fileName = fileName,
        creationTime = creationTime,
        flightLogInfoId = flightLogInfoId
    )
