/*
 * Declares the queries on MissionHistoryEntity: insert (which returns the new row id), update,
 * reading the newest record or a filtered set, counting, and deleting one record or all of them.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dorsalix.icarus.core_database.models.MissionHistoryEntity

@Dao
interface MissionHistoryDao {
    @Insert
    suspend fun saveHistory(historyEntity: MissionHistoryEntity): Long

    @Query("SELECT * FROM MissionHistoryEntity ORDER BY id DESC LIMIT 1")
    suspend fun getLastHistory(): MissionHistoryEntity?

    @Update
    suspend fun updateHistory(historyEntity: MissionHistoryEntity)

    /**
     * Among the rows for the mission, keeps those with the smallest walkedMeters and returns the
     * one among them with the highest id. Returns null when the mission has no rows.
     */
    @Query(
        "SELECT * FROM MissionHistoryEntity WHERE walkedMeters = (" +
            "SELECT MIN(walkedMeters) FROM MissionHistoryEntity WHERE missionId = :missionId) " +
            "AND missionId = :missionId ORDER BY id DESC LIMIT 1"
    )
    suspend fun getLastHistoryByMissionId(missionId: String): MissionHistoryEntity?

    @Query(
        "SELECT * FROM MissionHistoryEntity " +
            "WHERE startedAt BETWEEN :from AND :to " +
            "OR endedAt BETWEEN :from AND :to " +
            "OR :from BETWEEN startedAt AND endedAt " +
            "OR :to BETWEEN startedAt AND endedAt ORDER BY startedAt ASC"
    )
    /**
     * Matches records whose startedAt–endedAt span overlaps from..to, with both ends included.
     * Example: from=100, to=200 matches 50–150 through endedAt and 50–300 through :from BETWEEN.
     */
    suspend fun getHistory(from: Long, to: Long): List<MissionHistoryEntity>

    @Query("DELETE FROM MissionHistoryEntity WHERE id = :id")
    suspend fun deleteHistory(id: Long)

    @Query("SELECT COUNT(*) FROM MissionHistoryEntity")
    suspend fun getHistoryCount(): Int

    /**
     * This overload has no WHERE clause and clears every record; the one taking an id removes a
     * single row.
     */
    @Query("DELETE FROM MissionHistoryEntity")
    suspend fun deleteHistory()
}
