/*
 * Wraps a mission history DAO so that callers work with MissionHistory models rather than database
 * entities. Each read maps the DAO's entities through toModel, and each write converts the model
 * with toEntity before handing it on. Every method suspends and makes a single DAO call, and the
 * class keeps no state of its own.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.MissionHistoryDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory

class MissionHistoryUseCase(
    private val dao : MissionHistoryDao
) {
    suspend fun getHistoryCount() : Int {
        return dao.getHistoryCount()
    }
    suspend fun getHistory(startTime : Long, endTime: Long) : List<MissionHistory> {
        return dao.getHistory(startTime, endTime).map { it.toModel() }
    }
    /**
     * A null result from the DAO stays null and is not mapped.
     */
    suspend fun getLastHistoryByMissionId(missionId : String) : MissionHistory? {
        return dao.getLastHistoryByMissionId(missionId)?.toModel()
    }
    suspend fun getLastHistory(): MissionHistory? {
        return dao.getLastHistory()?.toModel()
    }
    /**
     * Returns the Long from the DAO's save call unchanged.
     */
    suspend fun saveHistory(historyEntity : MissionHistory) : Long {
        return dao.saveHistory(historyEntity.toEntity())
    }
    suspend fun updateHistory(updatedHistoryEntity : MissionHistory) {
        dao.updateHistory(updatedHistoryEntity.toEntity())
    }
    /**
     * This overload calls the DAO without an id, while the overload below passes a single id
     * through.
     */
    suspend fun deleteHistory() {
        dao.deleteHistory()
    }
    suspend fun deleteHistory(id : Long) {
        dao.deleteHistory(id)
    }
}
