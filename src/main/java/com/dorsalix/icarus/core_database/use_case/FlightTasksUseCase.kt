/*
 * Wraps a FlightTaskDao so callers work with FlightTask models and lightweight FlightTaskLite
 * projections instead of database entities. Reads pass through to the DAO, and full task rows are
 * converted with toModel; writes convert models with toEntity before handing them over. The class
 * keeps no state beyond the injected DAO.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.FlightTaskDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.JobTasksCountDTO
import com.dorsalix.icarus.core_models.rest.FlightTask

class FlightTasksUseCase(private val flightTaskDao: FlightTaskDao) {
    suspend fun getFlightTasksCount(): Int {
        return flightTaskDao.getFlightTasksCount()
    }

    suspend fun getAssignedFlightTasksIds(): List<String> {
        return flightTaskDao.getAssignedFlightTasksIds()
    }

    suspend fun getAssignedFlightTasksIdsByUser(userId: String): List<String> {
        return flightTaskDao.getAssignedFlightTasksIdsByUser(userId)
    }

    suspend fun getJobFlightTasksIds(jobId: String): List<String> {
        return flightTaskDao.getJobFlightTasksIds(jobId)
    }

    suspend fun getJobFlightTasksLite(jobId: String): List<FlightTaskLite> {
        return flightTaskDao.getFlightTasksByJobLite(jobId)
    }

    suspend fun getAssignedFlightTasksLite(userId: String): List<FlightTaskLite> {
        return flightTaskDao.getAssignedFlightTasksLite(userId)
    }

    suspend fun getFlightTaskById(taskId: String): FlightTask? {
        // Yields null when the DAO finds no row; otherwise the entity is converted to a
        // FlightTask.
        return flightTaskDao.getFlightTaskById(taskId)?.toModel()
    }

    suspend fun getFlightTaskLiteById(id: String): FlightTaskLite? {
        return flightTaskDao.getFlightTaskLiteById(id)
    }

    suspend fun getTaskCountsByJobs(): List<JobTasksCountDTO> {
        // The two status strings are fixed here, so callers cannot choose which statuses the
        // grouped count receives.
        return flightTaskDao.getTaskCountsByJob("IN_PROGRESS", "COMPLETED")
    }

    suspend fun saveFlightTasks(models: List<FlightTask>) {
        flightTaskDao.saveFlightTasks(models.map { it.toEntity() })
    }

    suspend fun updateFlightTask(item: FlightTask) {
        flightTaskDao.updateFlightTask(item.toEntity())
    }

    suspend fun deleteFlightTasks() {
        flightTaskDao.deleteFlightTasks()
    }

    suspend fun deleteTasksByIds(ids: List<String>) {
        // An empty list skips the DAO call entirely, so no delete query runs when there is nothing
        // to remove.
        if (ids.isNotEmpty()) {
            flightTaskDao.deleteTasksByIds(ids)
        }
    }
}
