/*
 * Converts flight log summaries to database entities and back by copying every field by name. The
 * round trip keeps all values, except that a missing summary id comes back as 0.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary

/**
 * A null summary id becomes 0L here. A summary without an id therefore maps to an entity with id
 * 0, and toModel then returns id 0 rather than null.
 */
fun AutoflyFlightLogSummary.toEntity(): AutoflyFlightLogEntity {
    return AutoflyFlightLogEntity(
        id = id ?: 0L,
        isSynced = isSynced,
        s3Path = s3Path,
        logDtoId = logDtoId,
        createdAt = createdAt,
        startLocation = startLocation,
        landLocation = landLocation,
        logFileName = logFileName,
        flightStartTime = flightStartTime,
        flightEndTime = flightEndTime,
        droneSerial = droneSerial,
        droneName = droneName,
        userId = userId,
        userName = userName,
        teamId = teamId,
        teamName = teamName,
        companyId = companyId,
        deviceId = deviceId,
        deviceName = deviceName,
        flightDistance = flightDistance,
        hasComments = hasComments,
        missionsIds = missionsIds,
        tasksIds = tasksIds,
        jobIds = jobIds,
        uploadAttempts = uploadAttempts
    )
}

/**
 * Copies every field unchanged. The entity id is never null, so the resulting summary always
 * carries an id.
 */
fun AutoflyFlightLogEntity.toModel(): AutoflyFlightLogSummary {
    return AutoflyFlightLogSummary(
        id = id,
        isSynced = isSynced,
        s3Path = s3Path,
        logDtoId = logDtoId,
        createdAt = createdAt,
        startLocation = startLocation,
        landLocation = landLocation,
        logFileName = logFileName,
        flightStartTime = flightStartTime,
        flightEndTime = flightEndTime,
        droneSerial = droneSerial,
        droneName = droneName,
        userId = userId,
        userName = userName,
        teamId = teamId,
        teamName = teamName,
        companyId = companyId,
        deviceId = deviceId,
        deviceName = deviceName,
        flightDistance = flightDistance,
        hasComments = hasComments,
        missionsIds = missionsIds,
        tasksIds = tasksIds,
        jobIds = jobIds,
        uploadAttempts = uploadAttempts
    )
}
