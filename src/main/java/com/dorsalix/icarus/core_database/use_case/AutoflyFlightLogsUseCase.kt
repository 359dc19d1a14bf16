package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.AutoflyFlightLogsDao
import com.dorsalix.icarus.core_database.models.toEntity
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary

@Suppress("unused")
class AutoflyFlightLogsUseCase(
    private val dao: AutoflyFlightLogsDao
) {
    // Get count of flight logs
    suspend fun getFlightLogsCount(): Int = dao.getFlightLogsCount()

    // Get paged flight logs for summary list
    suspend fun getFlightLogsPaged(limit: Int = 100, offset: Int = 0): List<AutoflyFlightLogSummary> {
        // Offset counts rows, not pages: with the default limit of 100, offset 200 asks for the
        // third page.
        return dao.getFlightLogsPaged(limit, offset).map { it.toModel() }
    }

    // Get flight logs by file names for summary list
    suspend fun getFlightLogsByFileNames(fileNames: List<String>): List<AutoflyFlightLogSummary> {
        // Unlike deleteFlightLogsByIds, an empty fileNames list is not short-circuited here and is
        // passed to the DAO as is.
        return dao.getFlightLogsByFileNames(fileNames).map { it.toModel() }
    }

    /**
     * The default is the largest Int, so callers that omit maxAttempts pass the highest possible
     * cap.
     */
    suspend fun getNotSyncedFlightLogs(teamId: String, maxAttempts: Int = Integer.MAX_VALUE): List<AutoflyFlightLogSummary> {
        return dao.getNotSyncedFlightLogs(teamId, maxAttempts).map { it.toModel() }
    }

    suspend fun getNotSyncedFileNames(from: Long, to: Long): List<String> {
        return dao.getNotSyncedFileNames(from, to)
    }

    /**
     * Returns the last flight log stored in the database, if any.
     *
     * @return the last flight log, or null if there is none
     */
    suspend fun getLastFlightLog(): AutoflyFlightLogSummary? {
        // The DAO result is mapped only when it is non-null.
        return dao.getLastFlightLog()?.toModel()
    }

    /**
     * This method queries and returns flight log entries from the database
     * based on a time range.
     */
    suspend fun getFlightLogByTime(startTime: Long, endTime: Long): List<AutoflyFlightLogSummary> {
        return dao.getFlightLogByTimeRange(startTime, endTime).map { it.toModel() }
    }

    /**
     * This method queries and returns flight log entries from the database
     * that lie inside a time range.
     */
    suspend fun getFlightLogByTimeInside(startTime: Long, endTime: Long): List<AutoflyFlightLogSummary> {
        return dao.getFlightLogByTimeRangeInside(startTime, endTime).map { it.toModel() }
    }

    /**
     * Returns the flight log entries matching the given file time.
     */
    suspend fun getFlightLogByFileTime(time: Long): List<AutoflyFlightLogSummary> {
        return dao.getFlightLogByFileTime(time).map { it.toModel() }
    }

    /**
     * This method is used to save a flight log entry into the database.
     * It takes an instance of `AutoflyFlightLogSummary` as a parameter and inserts it into the db.
     *
     * @param flightLog The `AutoflyFlightLogSummary` object representing the flight log entry to be saved.
     * @return The ID of the inserted flight log entry
     */
    suspend fun saveFlightLog(flightLog: AutoflyFlightLogSummary): Long {
        return dao.saveFlightLog(flightLog.toEntity())
    }

    /**
     * This method is used to update an existing flight log entry in the db.
     * It takes an instance of `AutoflyFlightLogSummary` as a parameter and performs an update operation.
     *
     * @param flightLog The `AutoflyFlightLogSummary` object representing the flight log to be updated.
     */
    suspend fun updateFlightLog(flightLog: AutoflyFlightLogSummary) {
        dao.updateFlightLog(flightLog.toEntity())
    }

    /**
     * This method is used to delete an existing flight log entry from the database.
     * It takes a flight log object as a parameter; logs without an id are ignored.
     *
     * @param flightLog The `AutoflyFlightLogSummary` object representing the flight log to be deleted.
     */
    suspend fun deleteFlightLog(flightLog: AutoflyFlightLogSummary) {
        // A log with a null id is skipped silently: no row is deleted and no error is raised, so
        // calling this with a log that was never saved is a no-op.
        flightLog.id?.let { dao.deleteFlightLogById(it) }
    }

    /**
     * Delete multiple flight logs by IDs
     */
    suspend fun deleteFlightLogsByIds(ids: List<Long>): Int {
        // An empty list returns 0 without a DAO call, so a caller can pass an unfiltered selection
        // and get "nothing deleted" back.
        if (ids.isEmpty()) return 0
        return dao.deleteFlightLogsByIds(ids)
    }

}
