/*
 * Declares the suspend Room access for LastFlightInfoEntity rows: save with replace, read all rows
 * or one user's rows, and delete by mission id.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.LastFlightInfoEntity

@Dao
interface LastFlightDao {

    /**
     * Saving again with a conflicting key overwrites the earlier row instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveLastFlightInfo(info: LastFlightInfoEntity)

    @Query("SELECT * FROM LastFlightInfoEntity")
    suspend fun getLastFlightInfos(): List<LastFlightInfoEntity>

    @Query("SELECT * FROM LastFlightInfoEntity WHERE userId = :userId")
    suspend fun getLastFlightInfos(userId: String): List<LastFlightInfoEntity>

    @Query("DELETE FROM LastFlightInfoEntity WHERE missionId = :missionId")
    suspend fun deleteLastFlightInfo(missionId: String)
}
