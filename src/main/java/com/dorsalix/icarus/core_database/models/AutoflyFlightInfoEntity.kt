/*
 * Holds one flight's record for the database layer: start and end times, take-off and landing
 * coordinates, flight log identifiers, distance, and the device, team, user and company it belongs
 * to. Only id must be given; every other property defaults to null.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class AutoflyFlightInfoEntity(
    val startTime: Long? = null,
    val endTime: Long? = null,

    val takeOffCoordinate: AutoflyLocationCoordinate2D? = null,
    val landCoordinate: AutoflyLocationCoordinate2D? = null,

    val serialNumber: String? = null,
    val flightLogIndex: Int? = null,
    val id: Long,
    val flightLogFileName: String? = null,
    val distance: Float? = null,

    val deviceId: String? = null,
    val deviceName: String? = null,
    val teamId: String? = null,
    val teamName: String? = null,
    val userId: String? = null,
    val userName: String? = null,
    val companyId: String? = null
)
