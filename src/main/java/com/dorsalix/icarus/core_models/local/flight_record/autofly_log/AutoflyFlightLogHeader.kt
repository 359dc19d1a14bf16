/*
 * Holds the summary metadata for one flight log: when and where the flight started and ended,
 * which app, drone and controller produced it, its distance, and the missions, tasks and jobs it
 * belongs to.
 */
package com.dorsalix.icarus.core_models.local.flight_record.autofly_log

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

/**
 * Only the user, team, company, device and geofence-breach fields default to null and may be
 * omitted at construction; every other field, including the three id lists, must be passed.
 */
data class AutoflyFlightLogHeader(
    val timestamp: Long,
    val appCode: Int,
    val appName: String,
    val droneSerial: String,
    val rcSerial: String,
    val droneName: String,
    val takeOffLocation: AutoflyLocationCoordinate2D,
    val landLocation: AutoflyLocationCoordinate2D,
    val flightStartTime: Long,
    val flightEndTime: Long,
    val userId: String? = null,
    val userName: String? = null,
    val teamId: String? = null,
    val teamName: String? = null,
    val companyId: String? = null,
    val companyName: String? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val flightDistance: Float,
    val missionIds: List<String>,
    val taskIds: List<String>,
    val jobIds: List<String>,
    val geofenceBreachCount: Int? = null
)
