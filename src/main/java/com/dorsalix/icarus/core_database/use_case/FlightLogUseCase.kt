/*
 * Adapts the flight-log DAO to FlightLogDTO values: each suspend method makes one DAO call and
 * converts entities with toDTO or inputs with toEntity. Every query except the count is scoped by
 * team id.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.FlightLogDao
import com.dorsalix.icarus.core_database.models.toDTO
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_models.rest.FlightLogDTO

class FlightLogUseCase (private val dao: FlightLogDao) {

    suspend fun getAllLogsCount() : Int {
       return dao.getAllLogsCount()
    }

    suspend fun getLogsPaged(teamId : String, limit : Int ,  offset: Int): List<FlightLogDTO> {
       return  dao.getLogsPaged(teamId, limit, offset).map { it.toDTO() }
    }

    suspend fun getLogByFileName(name:String, teamId:String) : FlightLogDTO? {
        val entity = dao.getLogByName(name, teamId)
        // Null when no log matches the name within that team.
        return if (entity != null) {
            entity.toDTO()
        } else {
            null
        }
    }

    suspend fun saveLog(list:List<FlightLogDTO>) {
        dao.saveLog(list.map { it.toEntity() })
    }

    suspend fun deleteLogs(teamId : String) {
        dao.deleteLogs(teamId)
    }
}
