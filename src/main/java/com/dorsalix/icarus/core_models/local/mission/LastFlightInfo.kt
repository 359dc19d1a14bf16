/*
 * Records a mission's last flight time for one user and team.
 */
package com.dorsalix.icarus.core_models.local.mission

data class LastFlightInfo(
    val missionId: String,
    val userId: String,
    val teamId: String,
    val flightTime: Long
)
