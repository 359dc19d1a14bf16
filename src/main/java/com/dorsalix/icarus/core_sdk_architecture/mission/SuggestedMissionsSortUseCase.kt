/*
 * Declares suspending sort operations for missions, flight tasks and flight jobs, each taking a
 * list and returning one of the same element type, with the ordering left to implementations.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.FlightJobDTO

/**
 * Sorts suggested missions, tasks and jobs.
 */
interface SuggestedMissionsSortUseCase {
    suspend fun sortMissions(missions: List<MissionLite>): List<MissionLite>
    suspend fun sortTasks(tasks: List<FlightTaskLite>): List<FlightTaskLite>
    suspend fun sortJobs(jobsWithTasks: List<FlightJobDTO>): List<FlightJobDTO>
}
