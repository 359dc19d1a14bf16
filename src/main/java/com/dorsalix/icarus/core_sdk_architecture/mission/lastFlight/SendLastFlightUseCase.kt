package com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight

/**
 * Use case interface for sending mission last flight time
 */
interface SendLastFlightUseCase {

    /**
     * Updates mission last flight time
     * @param missionId An id of mission to update
     */
    fun updateMissionLastFlightTime(missionId: String?)

    /**
     * Updates mission last flight time
     * @param missionId An id of mission to update
     */
    suspend fun updateMissionLastFlightTimeSuspend(missionId: String?)
}
