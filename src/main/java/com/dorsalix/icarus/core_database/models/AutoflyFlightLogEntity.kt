/*
 * Holds one stored flight log record: its upload state, start and landing coordinates, log file
 * name, flight times, drone and account details, device details, distance, and linked mission,
 * task and job ids.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

/**
 * Only id, creation time, start location, log file name, flight times, drone fields and distance
 * are required; the other fields default to null, false or zero.
 */
data class AutoflyFlightLogEntity(
    val id: Long,

    //Upload Data
    val isSynced: Boolean = false,
    val s3Path: String? = null,
    val logDtoId: String? = null,
    val createdAt: Long,

    //Location
    val startLocation: AutoflyLocationCoordinate2D,
    val landLocation: AutoflyLocationCoordinate2D? = null,

    //Log Data
    val logFileName: String,

    val flightStartTime: Long,
    val flightEndTime: Long,

    //Drone Data
    val droneSerial: String,
    val droneName: String,

    //Account Data
    val userId: String? = null,
    val userName: String? = null,

    val teamId: String? = null,
    val teamName: String? = null,

    val companyId: String? = null,

    //Device Data
    val deviceId: String? = null,
    val deviceName: String? = null,

    val flightDistance: Float,
    val hasComments: Boolean = false,

    val missionsIds: List<String>? = null,
    val tasksIds: List<String>? = null,
    val jobIds: List<String>? = null,

    val uploadAttempts: Int = 0
)
