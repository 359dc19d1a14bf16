package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordObstacleInfo
import com.dorsalix.icarus.core_models.local.flight_record.ObstacleData
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLog
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState

/**
 * The obstacle readings as a flight log frame stores them; a level is its severity rank (NONE 0).
 */
fun AutoflyObstacleState.toFlightLogState(): FlightRecordObstacleInfo = FlightRecordObstacleInfo(
    horizontal = obstacles.map { ObstacleData(angle = it.angle, distance = it.distance, level = it.level.ordinal) },
    upward = ObstacleData(distance = upwardObstacle.distance, level = upwardObstacle.level.ordinal),
    downward = ObstacleData(distance = downwardObstacle.distance, level = downwardObstacle.level.ordinal),
)

/**
 * The row kept for a written flight log file: its header, with comments noted when any frame
 * carries one. It starts unsynced.
 */
fun AutoflyFlightLog.toLogSummary(fileName: String): AutoflyFlightLogSummary = AutoflyFlightLogSummary(
    createdAt = header.timestamp,
    startLocation = header.takeOffLocation,
    landLocation = header.landLocation,
    logFileName = fileName,
    flightStartTime = header.flightStartTime,
    flightEndTime = header.flightEndTime,
    droneSerial = header.droneSerial,
    droneName = header.droneName,
    userId = header.userId,
    userName = header.userName,
    teamId = header.teamId,
    teamName = header.teamName,
    companyId = header.companyId,
    deviceId = header.deviceId,
    deviceName = header.deviceName,
    flightDistance = header.flightDistance,
    hasComments = route.any { it.inspectionContext?.userComment != null },
    missionsIds = header.missionIds,
    tasksIds = header.taskIds,
    jobIds = header.jobIds,
)
