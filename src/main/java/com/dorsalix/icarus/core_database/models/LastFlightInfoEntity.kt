/*
 * Holds mission, user and team ids together with a Long flight time.
 */
package com.dorsalix.icarus.core_database.models

data class LastFlightInfoEntity(

    val missionId: String,

    val userId: String,

    val teamId: String,

    val flightTime: Long,
)
