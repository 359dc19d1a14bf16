/*
 * Adapts the route-history DAO to FlightPathRouteHistory models. Reads convert with toModel and
 * writes convert with toEntity, and each method is a single suspend DAO call.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.FlightPathRouteHistoryDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory

class FlightPathRouteHistoryUseCase (private val dao: FlightPathRouteHistoryDao){

    suspend fun getHistoryByTask(taskId: String) : List<FlightPathRouteHistory> {
        return dao.getHistoryByTask(taskId).map { it.toModel() }
    }

    /**
     * Unsynced rows are selected per team, not per task as in getHistoryByTask.
     */
    suspend fun getNotSyncedHistory(teamId : String) : List<FlightPathRouteHistory> {
        return dao.getNotSyncedHistory(teamId).map { it.toModel() }
    }

    /**
     * Returns the Long reported by the DAO for the insert, unchanged.
     */
    suspend fun saveHistory(history: FlightPathRouteHistory) : Long {
        return dao.saveHistory(history.toEntity())
    }

    suspend fun updateHistory(history: FlightPathRouteHistory) {
        dao.updateHistory(history.toEntity())
    }
}
