/*
 * Converts last-flight records between entity and model, copying the same four fields by name
 * either way.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.mission.LastFlightInfo

fun LastFlightInfoEntity.toModel(): LastFlightInfo {
    return LastFlightInfo(
        missionId = missionId,
        userId = userId,
        teamId = teamId,
        flightTime = flightTime,
    )
}

fun LastFlightInfo.toEntity(): LastFlightInfoEntity {
    return LastFlightInfoEntity(
        missionId = missionId,
        userId = userId,
        teamId = teamId,
        flightTime = flightTime,
    )
}
