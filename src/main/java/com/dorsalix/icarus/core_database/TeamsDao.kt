/*
 * Declares the Room queries that replace-insert, read all and clear TeamUserEntity rows; as
 * implemented in TeamsDao_Impl, getTeams gives an empty list, not null, for an empty table.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.TeamUserEntity

@Dao
interface TeamsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveTeams(teams: List<TeamUserEntity>)

    @Query("SELECT * FROM TeamUserEntity")
    suspend fun getTeams(): List<TeamUserEntity>?

    @Query("DELETE FROM TeamUserEntity")
    suspend fun deleteTeams()
}
