/*
 * Builds a string map describing the app database: its file size in whole megabytes and a row
 * count for each table area, read through the injected use cases. The counts are queried one after
 * another inside a single suspend call. Each query has its own guard, so one failing table yields
 * -1 for that key without hiding the others. Any error outside those guards is logged and the
 * whole result becomes an empty map.
 */
package com.dorsalix.icarus.core_database.util

import android.app.Application
import androidx.room.RoomDatabase
import com.dorsalix.icarus.core_database.AppDatabase
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.ElevationUseCase
import com.dorsalix.icarus.core_database.use_case.FlightInfoUseCase
import com.dorsalix.icarus.core_database.use_case.FlightJobUseCase
import com.dorsalix.icarus.core_database.use_case.FlightLogUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_database.use_case.MediaSyncUseCase
import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File

/**
 * Holds the database and the use cases only for reading; no field is changed after construction.
 */
class AppDatabaseStateProvider(
    private val context: Application,
    private val database: AppDatabase,
    private val missionsDb: MissionsDbUseCase,
    private val tasksDb: FlightTasksUseCase,
    private val jobsDb: FlightJobUseCase,
    private val djiLogsDb: FlightLogUseCase,
    private val mediaSyncDb: MediaSyncUseCase,
    private val aflDb: AutoflyFlightLogsUseCase,
    private val aflFramesDb: FlightRecordFramesUseCase,
    private val elevationDb: ElevationUseCase,
    private val flightInfoDb: FlightInfoUseCase,
    private val missionHistoryDb: MissionHistoryUseCase,
    private val metadataDb: MediaMetadataUseCase
) {
    /**
     * Returns fourteen fixed keys whose values are all strings, or an empty map if an error
     * escapes the individual guards.
     */
    suspend fun getDatabaseTablesState(): Map<String, String> {
        return try {
            // The safe cast and safe calls leave dbName null when the database is not a
            // RoomDatabase or has no open helper.
            val dbName = (database as? RoomDatabase)?.openHelper?.databaseName
            // Any exception from resolving the path is swallowed into a null file, which leads to
            // a size of 0 below.
            val dbFile: File? = runCatching { context.getDatabasePath(dbName) }.getOrNull()
            // Integer division truncates at each step: 1,572,864 bytes becomes 1,536 KB and then 1
            // MB. A file under 1 MB therefore reports 0, the same as a missing file.
            val dbSizeMb = if (dbFile != null && dbFile.exists()) dbFile.length() / 1024 / 1024 else 0L

            // Each count falls back to -1 if its query fails
            val missionsCount = runCatching { missionsDb.getMissionsCount() }.getOrDefault(-1)
            val tasksCount = runCatching { tasksDb.getFlightTasksCount() }.getOrDefault(-1)
            val jobsCount = runCatching { jobsDb.getJobsCount() }.getOrDefault(-1)
            val djiLogCount = runCatching { djiLogsDb.getAllLogsCount() }.getOrDefault(-1)
            val mediaSyncCount = runCatching { mediaSyncDb.getUploadedFilesCount() }.getOrDefault(-1)
            val aflLogCount = runCatching { aflDb.getFlightLogsCount() }.getOrDefault(-1)
            val aflPointsCount = runCatching { aflFramesDb.getFlightRecordsCount() }.getOrDefault(-1)
            val elevationCount = runCatching { elevationDb.getElevationsCount() }.getOrDefault(-1)
            val flightInfoCount = runCatching { flightInfoDb.getInfoCount() }.getOrDefault(-1)
            // The same use case is queried twice, once for all rows and once for synced rows, so
            // these two counts can fail independently.
            val syncedFlightInfoCount = runCatching { flightInfoDb.getSyncedCount() }.getOrDefault(-1)
            val missionsHistoryCount = runCatching { missionHistoryDb.getHistoryCount() }.getOrDefault(-1)
            val mediaMetadataCount = runCatching { metadataDb.getMetadataCount() }.getOrDefault(-1)

            // A failed count appears as the string "-1". database_version is a fixed literal and
            // is not read from the database.
            mapOf(
                "database_version" to "59",
                "database_size_mb" to dbSizeMb.toString(),
                "missions_count" to missionsCount.toString(),
                "tasks_count" to tasksCount.toString(),
                "jobs_count" to jobsCount.toString(),
                "dji_log_count" to djiLogCount.toString(),
                "afl_log_count" to aflLogCount.toString(),
                "afl_points_count" to aflPointsCount.toString(),
                "media_sync_count" to mediaSyncCount.toString(),
                "elevation_count" to elevationCount.toString(),
                "flight_info_count" to flightInfoCount.toString(),
                "synced_flight_info_count" to syncedFlightInfoCount.toString(),
                "missions_history_count" to missionsHistoryCount.toString(),
                "media_metadata_count" to mediaMetadataCount.toString()
            )
        } catch (e: Throwable) {
            // Only the exception message is logged; the stack trace is not passed along.
            SentryLogcatAdapter.e(TAG, "Error getting database state: ${e.message}")
            emptyMap()
        }
    }

    companion object {
        private const val TAG = "AppDatabaseStateProvider"
    }
}
