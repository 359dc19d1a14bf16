package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorsalix.icarus.core_database.models.AutoflyFlightLogEntity

/**
 * Icarus flight logs dao for managing flight logs in the Icarus SDK database.
 */
@Dao
interface AutoflyFlightLogsDao {

    /**
     * Save new flight log to the database, or replace if it exists.
     * @param flightLog The flight log to save.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveFlightLog(flightLog: AutoflyFlightLogEntity): Long

    /**
     * Get all flight logs from the database.
     */
    @Query("SELECT * FROM flightLogs ORDER BY start_flight_time DESC")
    suspend fun getFlightLogs(): List<AutoflyFlightLogEntity>

    /**
     * Get flight logs from the database with pagination support.
     * @param limit The maximum number of items to return (default: 100).
     * @param offset The number of items to skip (default: 0).
     */
    @Query("SELECT * FROM flightLogs ORDER BY start_flight_time DESC LIMIT :limit OFFSET :offset")
    suspend fun getFlightLogsPaged(limit: Int = 100, offset: Int = 0): List<AutoflyFlightLogEntity>

    /**
     * Get total count of flight logs in the database.
     */
    @Query("SELECT COUNT(*) FROM flightLogs")
    suspend fun getFlightLogsTotalCount(): Int

    /**
     * Delete flight log by its id from the database.
     * @param id The id of the flight log to delete.
     */
    @Query("DELETE FROM flightLogs WHERE id = :id")
    suspend fun deleteFlightLogById(id: Long)

    /**
     * Update flight log in the database.
     * @param flightLog The flight log data to update.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFlightLog(flightLog: AutoflyFlightLogEntity)

    /**
     * Delete flight logs from the database by their ids.
     * @param ids List of flight log ids to delete.
     */
    @Query("DELETE FROM flightLogs WHERE id IN (:ids)")
    suspend fun deleteFlightLogsByIds(ids: List<Long>): Int

    /**
     * Get the last flight log in the database, sorted by [AutoflyFlightLogEntity.createdAt] (descending).
     */
    @Query("SELECT * FROM flightLogs ORDER BY createdAt DESC LIMIT 1")
    suspend fun getLastFlightLog(): AutoflyFlightLogEntity?

    /**
     * Get flight log by file date from the database.
     * @param time The file timestamp of the flight log to retrieve.
     */
    @Query("SELECT * FROM flightLogs WHERE fileTime = :time")
    suspend fun getFlightLogByFileTime(time: Long): List<AutoflyFlightLogEntity>

    /**
     * Get flight logs by file date from the database with pagination.
     * @param time The file timestamp of the flight logs to retrieve.
     * @param limit The maximum number of items to return (default: 100).
     * @param offset The number of items to skip (default: 0).
     */
    @Query("SELECT * FROM flightLogs WHERE fileTime = :time LIMIT :limit OFFSET :offset")
    suspend fun getFlightLogByFileTimePaged(
        time: Long,
        limit: Int = 100,
        offset: Int = 0
    ): List<AutoflyFlightLogEntity>

    /**
     * Get flight log by creation time from the database.
     * @param createdAt The creation timestamp of the flight log to retrieve.
     */
    @Query("SELECT * FROM flightLogs WHERE createdAt = :createdAt ORDER BY start_flight_time DESC")
    suspend fun getFlightLogByCreatedAt(createdAt: Long): AutoflyFlightLogEntity?

    /**
     * Get flight log by start flight time from the database.
     * @param startFlightTime The start flight timestamp of the flight log to retrieve.
     */
    @Query("SELECT * FROM flightLogs WHERE start_flight_time = :startFlightTime ORDER BY start_flight_time DESC")
    suspend fun getFlightLogByStartTime(startFlightTime: Long): AutoflyFlightLogEntity?

    /**
     * Gets flights by time range.
     * @param startTime The start time to retrieve.
     * @param endTime The end time to retrieve.
     */
    @Query("SELECT * FROM flightLogs WHERE start_flight_time BETWEEN :startTime AND :endTime")
    suspend fun getFlightLogByTimeRange(startTime: Long, endTime: Long): List<AutoflyFlightLogEntity>

    /**
     * Gets flight logs by time range with pagination.
     * @param startTime The start time in milliseconds.
     * @param endTime The end time in milliseconds.
     * @param limit The maximum number of items to return (default: 100).
     * @param offset The number of items to skip (default: 0).
     */
    @Query("SELECT * FROM flightLogs WHERE start_flight_time BETWEEN :startTime AND :endTime LIMIT :limit OFFSET :offset")
    suspend fun getFlightLogByTimeRangePaged(
        startTime: Long,
        endTime: Long,
        limit: Int = 100,
        offset: Int = 0
    ): List<AutoflyFlightLogEntity>

    /**
     * Gets total count of flight logs for specific time range.
     * @param startTime The start time in milliseconds.
     * @param endTime The end time in milliseconds.
     */
    @Query("SELECT COUNT(*) FROM flightLogs WHERE start_flight_time BETWEEN :startTime AND :endTime")
    suspend fun getFlightLogByTimeRangeCount(startTime: Long, endTime: Long): Int

    /**
     * Gets flights by time range.
     * @param startTime The start time to retrieve.
     * @param endTime The end time to retrieve.
     */
    @Query("SELECT * FROM flightLogs WHERE start_flight_time > :startTime  AND end_flight_time < :endTime ORDER BY start_flight_time DESC")
    suspend fun getFlightLogByTimeRangeInside(startTime: Long, endTime: Long): List<AutoflyFlightLogEntity>

    /**
     * Gets flight logs by time range with pagination (bound version: startTime > ... AND endTime < ...).
     * @param startTime The start time in milliseconds.
     * @param endTime The end time in milliseconds.
     * @param limit The maximum number of items to return (default: 100).
     * @param offset The number of items to skip (default: 0).
     */
    @Query("SELECT * FROM flightLogs WHERE start_flight_time > :startTime AND end_flight_time < :endTime ORDER BY start_flight_time DESC LIMIT :limit OFFSET :offset")
    suspend fun getFlightLogByTimeRangeInsidePaged(
        startTime: Long,
        endTime: Long,
        limit: Int = 100,
        offset: Int = 0
    ): List<AutoflyFlightLogEntity>

    /**
     * Get the total count of flight logs in the database.
     */
    @Query("SELECT COUNT(*) FROM flightLogs")
    suspend fun getFlightLogsCount(): Int

    // ============ Sync-related queries with retry tracking ============

    /**
     * Get not synced flight logs that haven't exceeded max retry attempts.
     *
     * @param teamId The team ID to check sync status against.
     * @param maxAttempts Maximum allowed sync attempts (only return logs with fewer attempts).
     */
    @Query("""
            SELECT * FROM flightLogs 
        WHERE (syncStatuses IS NOT :teamId) 
        AND (syncAttempts < :maxAttempts) 
    """)
    /**
     * The default Int.MAX_VALUE leaves the retry cap effectively off. Only rows with fewer than
     * maxAttempts attempts are returned.
     */
    suspend fun getNotSyncedFlightLogs(
        teamId: String,
        maxAttempts: Int = Int.MAX_VALUE
    ): List<AutoflyFlightLogEntity>

    /**
     * Get file names of not synced flight logs whose file time is within the given range.
     */
    @Query("""
            SELECT fileName FROM flightLogs
            WHERE syncStatuses IS NOT NULL
                AND syncStatuses NOT LIKE '%[%'
                AND fileTime BETWEEN :from AND :to
                ORDER BY fileTime DESC
        """)
    /**
     * A row needs a non-null syncStatuses that contains no '[' character to be returned. Both
     * fileTime bounds are inclusive. For example, from = 100 and to = 200 includes rows at exactly
     * 100 and 200. Results are newest first.
     */
    suspend fun getNotSyncedFileNames(from: Long, to: Long): List<String>

    /**
     * Get flight logs by their file names.
     *
     * @param fileNames File names of flight logs to look up.
     * @return List of flight logs for passed fileNames inside DB.
     */
    @Query("""
        SELECT * FROM flightLogs
            WHERE fileName IN (:fileNames)
            ORDER BY fileTime DESC LIMIT 32766
    """)
    /**
     * Each entry of fileNames becomes one bound parameter, and an empty list matches no rows. The
     * result is capped at 32766 rows, newest fileTime first. File names missing from the table are
     * simply absent from the result.
     */
    suspend fun getFlightLogsByFileNames(fileNames: List<String>): List<AutoflyFlightLogEntity>

    /**
     * Get not synced flight logs count that haven't exceeded max retry attempts.
     *
     * @param teamId The team ID to check sync status against.
     * @param maxAttempts Maximum allowed sync attempts (only return logs with fewer attempts).
     */
    @Query(
        """
        SELECT COUNT(*) FROM flightLogs
        WHERE (syncStatuses IS NULL OR syncStatuses NOT LIKE '%' || :teamId || '%')
        AND (syncAttempts < :maxAttempts)
    """
    )
    /**
     * A NULL syncStatuses counts as not synced. Otherwise a row counts as synced for teamId when
     * teamId appears anywhere in the syncStatuses text, because LIKE does a substring match. The
     * same maxAttempts rule as the list queries applies, with the same effectively unlimited
     * default.
     */
    suspend fun getNotSyncedFlightLogsCount(
        teamId: String,
        maxAttempts: Int = Int.MAX_VALUE
    ): Int
}
