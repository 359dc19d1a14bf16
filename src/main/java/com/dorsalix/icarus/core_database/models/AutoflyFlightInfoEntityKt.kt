/*
 * Converts flight records between the AutoflyFlightInfo model and AutoflyFlightInfoEntity by
 * copying each property of the same name in both directions. The model's entityId and the entity's
 * id hold the same value.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo

/**
 * A model with a null entityId gets id 0, while a set value such as 42 stays 42.
 */
fun AutoflyFlightInfo.toEntity(): AutoflyFlightInfoEntity {
    return AutoflyFlightInfoEntity(
        startTime = startTime,
        endTime = endTime,
        takeOffCoordinate = takeOffCoordinate,
        landCoordinate = landCoordinate,
        serialNumber = serialNumber,
        id = entityId ?: 0,
        flightLogIndex = flightLogIndex,
        flightLogFileName = flightLogFileName,
        distance = distance,
        deviceId = deviceId,
        deviceName = deviceName,
        teamId = teamId,
        teamName = teamName,
        userId = userId,
        userName = userName,
        companyId = companyId
    )
}

/**
 * The entity's id is never null, so the returned model always has entityId set. A model that went
 * through toEntity with a null entityId comes back with entityId 0, not null.
 */
fun AutoflyFlightInfoEntity.toModel(): AutoflyFlightInfo {
    return AutoflyFlightInfo(
        startTime = startTime,
        endTime = endTime,
        takeOffCoordinate = takeOffCoordinate,
        landCoordinate = landCoordinate,
        serialNumber = serialNumber,
        flightLogIndex = flightLogIndex,
        flightLogFileName = flightLogFileName,
        distance = distance,
        entityId = id,
        deviceId = deviceId,
        deviceName = deviceName,
        teamId = teamId,
        teamName = teamName,
        userId = userId,
        userName = userName,
        companyId = companyId
    )
}
