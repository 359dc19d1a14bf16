/*
 * Immutable record summarising one logged flight: start and optional landing location, time span,
 * distance and drone, optional user, team, device and linked mission, task and job ids, plus sync
 * bookkeeping; being a data class, it is compared by value and changed through copy.
 */
package com.dorsalix.icarus.core_models.local.flight_record.autofly_log

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

/**
 * Only createdAt, startLocation, logFileName, flight start and end times, drone serial and name,
 * and flightDistance must be passed; the rest default to null, false or zero uploadAttempts.
 */
data class AutoflyFlightLogSummary(
    val id: Long? = null,
    val isSynced: Boolean = false,
    val s3Path: String? = null,
    val logDtoId: String? = null,

    val createdAt: Long,
    val startLocation: AutoflyLocationCoordinate2D,

    val landLocation: AutoflyLocationCoordinate2D? = null,
    val logFileName: String,

    val flightStartTime: Long,
    val flightEndTime: Long,

    // Drone
    val droneSerial: String,
    val droneName: String,

    // User
    val userId: String? = null,
    val userName: String? = null,

    // Team
    val teamId: String? = null,
    val teamName: String? = null,

    val companyId: String? = null,

    // Device
    val deviceId: String? = null,
    val deviceName: String? = null,

    val flightDistance: Float,

    val hasComments: Boolean = false,

    val missionsIds: List<String>? = null,
    val tasksIds: List<String>? = null,
    val jobIds: List<String>? = null,

    val uploadAttempts: Int = 0
)
