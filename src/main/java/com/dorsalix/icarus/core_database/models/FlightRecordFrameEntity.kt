/*
 * Holds one recorded frame of flight telemetry as an immutable value, joining the aircraft's
 * sampled state with the mission, task and job it was captured under. The class carries only data,
 * with no behaviour beyond the equals, hashCode, copy and component functions Kotlin generates for
 * a data class.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyStickState
import com.dorsalix.icarus.core_models.local.AutoflyWindInfo
import com.dorsalix.icarus.core_models.local.FlightLogGeofenceState
import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.ConductorFlightLog
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordObstacleInfo
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordRtkStatus
import com.dorsalix.icarus.core_models.rest.TaskType

/**
 * Construction requires the core sample: identifiers, both timestamps, position, height, velocity,
 * attitude, satellite and GPS readings, the three battery lists and the flight mode. Every other
 * field defaults to null, or to false for the two RTK flags, so a frame can still be built when
 * gimbal, RTK, sensor, stick or mission data is absent. Equality covers every property, id
 * included, so a copy() that changes any one field yields a frame unequal to its source.
 */
data class FlightRecordFrameEntity(
    val id: Long,
    val time: Long,
    val flyTime: Long,

    val longitude: Double,
    val latitude: Double,

    val gcsLocation: AutoflyLocationCoordinate2D? = null,
    val homeLocation: AutoflyLocationCoordinate2D? = null,
    val homeMaxDistance: Float? = null,
    val gcsDistance: Float? = null,
    val homeDistance: Float? = null,

    val height: Float,

    val heightAsl: Float? = null,
    val heightRtk: Float? = null,
    val heightRtkWgs: Float? = null,
    val isRTKConnected: Boolean = false,
    val isRTKHealthy: Boolean = false,
    val rtkStatus: FlightRecordRtkStatus? = null,

    val airLinkQuality: Int? = null,

    val speedX: Float,
    val speedY: Float,
    val speedZ: Float,
    val pitch: Int,
    val roll: Int,
    val yaw: Int,
    val gimYaw: Int? = null,
    val gimRoll: Int? = null,
    val gimPitch: Int? = null,
    val satellitesCount: Int,
    val gpsSignalQuality: Int,

    val batteriesCapacity: List<Int>,
    val batteriesVoltage: List<Int>,
    val batteriesTemperature: List<Float>,

    val flightMode: String,

    val lrfInfo: AutoflyLaserInfo? = null,

    val windInfo: AutoflyWindInfo? = null,

    val obstacles: FlightRecordObstacleInfo? = null,

    val leftStick: AutoflyStickState? = null,

    val rightStick: AutoflyStickState? = null,

    val missionId: String? = null,
    val missionName: String? = null,
    val missionType: String? = null,
    val taskId: String? = null,
    val taskName: String? = null,
    val taskType: TaskType? = null,
    val jobId: String? = null,
    val jobName: String? = null,
    val blade: String? = null,
    val bladeSerial: String? = null,
    val bladeSide: String? = null,
    val action: Action? = null,
    val userComment: String? = null,
    val mediaInfoId: Long? = null,

    val geofenceState: FlightLogGeofenceState? = null,
    val conductor: ConductorFlightLog? = null,
)
