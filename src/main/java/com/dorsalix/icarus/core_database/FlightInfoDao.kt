/*
 * Provides Room data access for two tables: flight info records and flight-log sync records. It
 * covers paged reads, counts, single-row lookups and writes. File names are matched by suffix in
 * two ways: single-name queries prepend '%' to the name in SQL, while the list-based default
 * methods build a variable number of OR-joined LIKE terms and pass them to a @RawQuery method,
 * because a fixed @Query cannot change its number of placeholders. Each list-based method returns
 * early on an empty list, so the raw SQL never runs.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.room.Upsert
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.dorsalix.icarus.core_database.models.AutoflyFlightInfoEntity
import com.dorsalix.icarus.core_database.models.FlightLogSyncEntity

@Dao
interface FlightInfoDao {

    /**
     * The defaults return the first 100 rows; page n of size 100 uses offset n * 100, so the third
     * page uses offset 200.
     */
    @Query("SELECT * FROM autoflyflightinfoentity LIMIT :limit OFFSET :offset")
    suspend fun getFlightInfoPaged(limit: Int = 100, offset: Int = 0): List<AutoflyFlightInfoEntity>

    @RawQuery
    suspend fun getFlightInfoEndingWithRaw(query: SupportSQLiteQuery): List<AutoflyFlightInfoEntity>

    suspend fun getFlightInfoEndingWith(fileNames: List<String>): List<AutoflyFlightInfoEntity> {
        // With no names, the WHERE clause would be empty and the SQL invalid, so the method
        // returns an empty list instead.
        if (fileNames.isEmpty()) return emptyList()
        // Each name gets its own placeholder. For example, ["a.log","b.log"] gives
        // "flightLogFileName LIKE ? OR flightLogFileName LIKE ?" with the arguments "%a.log" and
        // "%b.log", which match any file name ending in either value, ignoring ASCII case under
        // SQLite's default LIKE.
        val clause = fileNames.joinToString(" OR ") { "flightLogFileName LIKE ?" }
        val query = SimpleSQLiteQuery(
            "SELECT * FROM autoflyflightinfoentity WHERE $clause",
            fileNames.map { "%$it" }.toTypedArray()
        )
        return getFlightInfoEndingWithRaw(query)
    }

    @Query("SELECT COUNT(*) FROM autoflyflightinfoentity")
    suspend fun getFlightInfoCount(): Int

    @Query("SELECT COUNT(*) FROM flightlogsyncentity")
    suspend fun getSyncCount(): Int

    @Query("SELECT * FROM flightlogsyncentity LIMIT :limit OFFSET :offset")
    suspend fun getSyncedFlightLogsPaged(limit: Int = 100, offset: Int = 0): List<FlightLogSyncEntity>

    @RawQuery
    suspend fun getSyncedFlightLogsRaw(query: SupportSQLiteQuery): List<FlightLogSyncEntity>

    suspend fun getSyncedFlightLogsEndingWith(fileNames: List<String>): List<FlightLogSyncEntity> {
        if (fileNames.isEmpty()) return emptyList()
        // This uses the same suffix pattern as getFlightInfoEndingWith, but against the fileName
        // column of the sync table.
        val clause = fileNames.joinToString(" OR ") { "fileName LIKE ?" }
        val query = SimpleSQLiteQuery(
            "SELECT * FROM flightlogsyncentity WHERE $clause",
            fileNames.map { "%$it" }.toTypedArray()
        )
        return getSyncedFlightLogsRaw(query)
    }

    @RawQuery
    suspend fun countSyncedFlightLogsRaw(query: SupportSQLiteQuery): Int

    suspend fun countSyncedFlightLogsEndingWith(fileNames: List<String>): Int {
        // An empty list counts as zero matches without touching the database.
        if (fileNames.isEmpty()) return 0
        val clause = fileNames.joinToString(" OR ") { "fileName LIKE ?" }
        val query = SimpleSQLiteQuery(
            "SELECT COUNT(*) FROM flightlogsyncentity WHERE $clause",
            fileNames.map { "%$it" }.toTypedArray()
        )
        return countSyncedFlightLogsRaw(query)
    }

    @Query("SELECT * FROM autoflyflightinfoentity WHERE id = :id LIMIT 1")
    suspend fun getFlightInfoById(id: Long): AutoflyFlightInfoEntity?

    @Query("SELECT * FROM autoflyflightinfoentity WHERE flightLogFileName LIKE '%' || :logName LIMIT 1")
    suspend fun getFlightInfoByLogName(logName: String): AutoflyFlightInfoEntity?

    @Query("SELECT * FROM flightlogsyncentity WHERE fileName LIKE '%' || :logName LIMIT 1")
    suspend fun getSyncedFlightLogByName(logName: String): FlightLogSyncEntity?

    @Query("SELECT * FROM autoflyflightinfoentity WHERE flightLogIndex = :logIndex ORDER BY startTime DESC LIMIT 1")
    suspend fun getFlightInfoByStartTime(logIndex: Int): AutoflyFlightInfoEntity?

    @Upsert
    suspend fun saveFlightInfo(flightInfoEntity: AutoflyFlightInfoEntity): Long

    /**
     * This changes only a row whose primary key already exists; if there is no such row, nothing
     * is written.
     */
    @Update
    suspend fun updateFlightInfo(flightInfoEntity: AutoflyFlightInfoEntity)

    /**
     * On a constraint conflict, REPLACE deletes the existing row and inserts this one in its
     * place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSyncedFlightLog(flightLogSyncEntity: FlightLogSyncEntity)
}
