/*
 * Provides Room data access for flight log rows, mostly filtered by teamId: per-team counts, paged
 * and full reads, a lookup by exact name and a per-team delete. getAllLogsCount counts across all
 * teams, and saveLog replaces rows on conflict.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dorsalix.icarus.core_database.models.FlightLogEntity

@Dao
interface FlightLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveLog(jobs: List<FlightLogEntity>)

    @Query("SELECT COUNT(*) FROM flightlogentity")
    suspend fun getAllLogsCount(): Int

    @Query("SELECT COUNT(*) FROM flightlogentity WHERE teamId = :teamId")
    suspend fun getLogsCount(teamId: String): Int

    /**
     * The defaults return a team's first 100 rows; offset 100 returns the next 100.
     */
    @Query("SELECT * FROM flightlogentity WHERE teamId = :teamId LIMIT :limit OFFSET :offset")
    suspend fun getLogsPaged(teamId: String, limit: Int = 100, offset: Int = 0): List<FlightLogEntity>

    @Query("SELECT * FROM flightlogentity WHERE teamId = :teamId")
    suspend fun getLogs(teamId: String): List<FlightLogEntity>

    /**
     * Unlike the suffix LIKE lookups in FlightInfoDao, the name must match exactly, and only
     * within the given team.
     */
    @Query("SELECT * FROM flightlogentity WHERE name = :name AND teamId = :teamId LIMIT 1")
    suspend fun getLogByName(name: String, teamId: String): FlightLogEntity?

    @Query("DELETE FROM flightlogentity WHERE teamId = :teamId")
    suspend fun deleteLogs(teamId: String)
}
