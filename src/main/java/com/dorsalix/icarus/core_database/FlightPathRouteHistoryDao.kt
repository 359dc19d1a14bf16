/*
 * Declares Room operations on route history rows. saveHistory inserts or replaces a row and
 * returns its row id, and updateHistory rewrites a stored row. The queries match id against
 * taskId, or a team's rows whose synced is 0.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorsalix.icarus.core_database.models.FlightPathRouteHistoryEntity

@Dao
interface FlightPathRouteHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveHistory(history: FlightPathRouteHistoryEntity): Long

    @Update
    suspend fun updateHistory(history: FlightPathRouteHistoryEntity)

    @Query("SELECT * FROM FlightPathRouteHistoryEntity WHERE id = :taskId")
    suspend fun getHistoryByTask(taskId: String): List<FlightPathRouteHistoryEntity>

    @Query("SELECT * FROM FlightPathRouteHistoryEntity WHERE teamId = :teamId AND synced = 0")
    suspend fun getNotSyncedHistory(teamId: String): List<FlightPathRouteHistoryEntity>
}
