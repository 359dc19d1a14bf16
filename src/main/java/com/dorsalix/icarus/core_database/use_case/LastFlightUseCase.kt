/*
 * Moves last-flight records between LastFlightInfo models and the entities behind LastFlightDao,
 * converting each row on read and the single model on save.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.LastFlightDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.mission.LastFlightInfo

class LastFlightUseCase(private val lastFlightDao: LastFlightDao) {
    suspend fun getLastFlightInfos(): List<LastFlightInfo> = lastFlightDao.getLastFlightInfos().map { it.toModel() }
    /**
     * Filtering by user is left to the DAO; an empty result maps to an empty list.
     */
    suspend fun getLastFlightInfos(userId: String): List<LastFlightInfo> =
        lastFlightDao.getLastFlightInfos(userId).map { it.toModel() }

    suspend fun saveLastFlightInfo(model: LastFlightInfo) {
        lastFlightDao.saveLastFlightInfo(model.toEntity())
    }

    suspend fun deleteLastFlightInfo(missionId: String) {
        lastFlightDao.deleteLastFlightInfo(missionId)
    }
}
