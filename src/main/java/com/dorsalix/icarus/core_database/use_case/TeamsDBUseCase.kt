/*
 * Reads the stored team users and replaces them through TeamsDao.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.TeamsDao
import com.dorsalix.icarus.core_database.models.TeamUserEntity
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_models.rest.TeamUser

class TeamsDBUseCase(private val teamsDao: TeamsDao) {

    /**
     * A null DAO result becomes an empty list.
     */
    suspend fun getTeams(): List<TeamUserEntity> = teamsDao.getTeams().orEmpty()

    suspend fun saveTeams(teams: List<TeamUser>) {
        // Clearing the table first makes the saved list replace the existing rows, so an empty
        // input leaves no teams.
        teamsDao.deleteTeams()
        teamsDao.saveTeams(teams.map { it.toEntity() })
    }

    suspend fun deleteTeams() {
        teamsDao.deleteTeams()
    }
}
