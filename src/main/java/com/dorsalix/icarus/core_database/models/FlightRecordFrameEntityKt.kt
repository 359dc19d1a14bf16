/*
 * Converts between a stored flight-record frame row and the FlightRecordPoint model, in both
 * directions. asModel rebuilds nested values from flat columns: the drone coordinate, the
 * flight-mode enum and the inspection context. asEntity flattens them back. The flight mode is
 * stored as its enum name string, and that string is the key asModel matches on when reading.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.InspectionContext
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint

/**
 * Copies the columns one for one, with a few renamed (satellitesCount becomes gpsSatellitesCount,
 * geofenceState becomes geofencingState), and joins latitude and longitude into one coordinate.
 * The flight mode is found by exact, case-sensitive enum name. A stored string matching no entry,
 * including one differing only in letter case, becomes UNKNOWN instead of throwing. An
 * InspectionContext is always created, even when all its columns are null, so a loaded point never
 * has a null context.
 */
fun FlightRecordFrameEntity.asModel(): FlightRecordPoint = FlightRecordPoint(
    timestamp = this.time,
    flyTime = this.flyTime,
    droneLocation = AutoflyLocationCoordinate2D(
        this.latitude, this.longitude,
    ),
    gcsLocation = this.gcsLocation,
    homeLocation = this.homeLocation,
    homeMaxDistance = this.homeMaxDistance,
    gcsDistance = this.gcsDistance,
    homeDistance = this.homeDistance,
    height = this.height,
    heightRtk = this.heightRtk,
    heightAsl = this.heightAsl,
    heightRtkWgs = this.heightRtkWgs,
    isRTKConnected = this.isRTKConnected,
    isRTKHealthy = this.isRTKHealthy,
    rtkStatus = this.rtkStatus,
    airLinkQuality = this.airLinkQuality,
    speedX = this.speedX,
    speedY = this.speedY,
    speedZ = this.speedZ,
    pitch = this.pitch,
    roll = this.roll,
    yaw = this.yaw,
    gimYaw = this.gimYaw,
    gimRoll = this.gimRoll,
    gimPitch = this.gimPitch,
    gpsSatellitesCount = this.satellitesCount,
    gpsSignalQuality = this.gpsSignalQuality,
    batteriesCapacity = this.batteriesCapacity,
    batteriesVoltage = this.batteriesVoltage,
    batteriesTemperature = this.batteriesTemperature,
    flightMode = AutoflyFlightMode.entries.find { it.name == this.flightMode } ?: AutoflyFlightMode.UNKNOWN,
    lrfInfo = this.lrfInfo,
    windInfo = this.windInfo,
    obstacles = this.obstacles,
    leftStick = this.leftStick,
    rightStick = this.rightStick,
    action = this.action,
    geofencingState = this.geofenceState,
    inspectionContext = InspectionContext(
        missionId = this.missionId,
        missionName = this.missionName,
        missionType = this.missionType,
        taskId = this.taskId,
        taskName = this.taskName,
        taskType = this.taskType,
        jobId = this.jobId,
        jobName = this.jobName,
        blade = this.blade,
        bladeSerial = this.bladeSerial,
        bladeSide = this.bladeSide,
        userComment = this.userComment
    ),
    conductor = this.conductor,
)

/**
 * Builds a new row whose id is always 0, since the point carries no id of its own. The flight mode
 * is written as the enum name that asModel later looks up. When inspectionContext is null, all
 * twelve mission, task, job, blade and comment columns are written as null. Reading such a row
 * back yields a non-null context with null fields, so a null context does not survive a round
 * trip.
 */
fun FlightRecordPoint.asEntity(): FlightRecordFrameEntity = FlightRecordFrameEntity(
    id = 0,
    time = this.timestamp,
    flyTime = this.flyTime,
    longitude = this.droneLocation.longitude,
    latitude = this.droneLocation.latitude,
    gcsLocation = this.gcsLocation,
    homeLocation = this.homeLocation,
    homeMaxDistance = this.homeMaxDistance,
    gcsDistance = this.gcsDistance,
    homeDistance = this.homeDistance,
    height = this.height,
    heightAsl = this.heightAsl,
    heightRtk = this.heightRtk,
    heightRtkWgs = this.heightRtkWgs,
    isRTKConnected = this.isRTKConnected,
    isRTKHealthy = this.isRTKHealthy,
    rtkStatus = this.rtkStatus,
    airLinkQuality = this.airLinkQuality,
    speedX = this.speedX,
    speedY = this.speedY,
    speedZ = this.speedZ,
    pitch = this.pitch,
    roll = this.roll,
    yaw = this.yaw,
    gimYaw = this.gimYaw,
    gimRoll = this.gimRoll,
    gimPitch = this.gimPitch,
    satellitesCount = this.gpsSatellitesCount,
    gpsSignalQuality = this.gpsSignalQuality,
    batteriesCapacity = this.batteriesCapacity,
    batteriesVoltage = this.batteriesVoltage,
    batteriesTemperature = this.batteriesTemperature,
    flightMode = this.flightMode.name,
    lrfInfo = this.lrfInfo,
    windInfo = this.windInfo,
    obstacles = this.obstacles,
    leftStick = this.leftStick,
    rightStick = this.rightStick,
    missionId = inspectionContext?.missionId,
    missionName = inspectionContext?.missionName,
    missionType = inspectionContext?.missionType,
    taskId = inspectionContext?.taskId,
    taskName = inspectionContext?.taskName,
    taskType = inspectionContext?.taskType,
    jobId = inspectionContext?.jobId,
    jobName = inspectionContext?.jobName,
    blade = inspectionContext?.blade,
    bladeSerial = inspectionContext?.bladeSerial,
    bladeSide = inspectionContext?.bladeSide,
    userComment = inspectionContext?.userComment,
    action = this.action,
    geofenceState = this.geofencingState,
    conductor = this.conductor
)
