/*
 * Removes synced Autofly flight logs older than seven days, along with their stored flight points
 * and files, and reports the counts to Sentry. clearOldLogsDataIfNeeded starts one background job
 * that checks whether cleaning is due, cleans the database, then cleans the file system, and
 * finally records the cleanup time. Several helpers run a launcher inside supervisorScope and pass
 * it a Ref holder, reading the holder's value once the scope returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.analytics.SentryLogger
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

class AutoflyFlightLogsCleaner(
    private val context: Application,
    internal val logsDb: AutoflyFlightLogsUseCase,
    internal val pointsDb: FlightRecordFramesUseCase,
    internal val dataStoreRepository: DataStoreRepository
) : BaseManager() {

    /**
     * Holds the single running cleanup; a new request cancels the old one before replacing it.
     */
    private var cleanJob: Job? = null

    internal fun getCacheFolderPath(): String {
        // externalCacheDir is null when external storage is unavailable, so the path falls back to
        // the external storage root.
        return context.externalCacheDir?.absolutePath ?: Environment.getExternalStorageDirectory().absolutePath
    }

    suspend fun deleteFlightPointsFromDb(autoflyFlightLog: AutoflyFlightLogSummary): Int {
        // A failed delete is counted as 0 deleted points.
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { DeleteFlightPointsFromDbLauncher(result, this@AutoflyFlightLogsCleaner, autoflyFlightLog).run(this) }
        // A null value, or one that is not set, becomes 0.
        return result.element as Int? ?: 0
    }

    /**
     * Remove old logs from database
     */
    private suspend fun clearOldDataBaseOnDB(): CleanupResult {
        var result = CleanupResult()

        val deletedFlightLogsIds = mutableListOf<Long>()

        // Offsets advance by 20 per page: 0, 20, 40 and so on.
        val pageSize = 20
        var pageNumber = 0

        while (true) {
            val autoflyFlightLogSummaries = logsDb.getFlightLogsPaged(pageSize, pageNumber * pageSize)
            pageNumber++

            // Remove synced logs that were created more than CLEAN_INTERVAL_DAYS days ago
            val logsToDelete = autoflyFlightLogSummaries.filter {
                // A log is kept unless it is synced and more than 604,800,000 ms old. A synced log
                // made eight days ago is deleted; an unsynced one is kept at any age.
                it.isSynced && System.currentTimeMillis() - it.createdAt > CLEAN_INTERVAL_DAYS_MS
            }

            logsToDelete.forEach {
                Timber.tag(TAG).d("clearOldLogsData: deleting data for log ${it.logFileName}..")

                val deletedPointsCountFromDB = deleteFlightPointsFromDb(it)

                // Delete logs from internal memory
                deleteAFLFromInternalMemory(it.logFileName)

                // Logs without an id still have their points and file removed, but they are not
                // added to the id list.
                it.id?.let { it1 -> deletedFlightLogsIds.add(it1) }

                result = result.copy(deletedPointsCount = result.deletedPointsCount + deletedPointsCountFromDB)
            }

            // A short page ends the loop. With 45 logs the pages hold 20, 20 and 5 rows, so the
            // loop stops on the third page. With exactly 40 logs, a fourth, empty page is fetched
            // first.
            if (autoflyFlightLogSummaries.size != pageSize) {
                break
            }
        }

        val dbResult = Ref.ObjectRef<CleanupResult>()
        dbResult.element = result
        // The collected ids are handed over only after all pages are read. dbResult starts with
        // the point count summed above and is replaced by whatever the helper leaves in it.
        supervisorScope { this.clearOldDataBaseOnDB(logsDb, deletedFlightLogsIds, dbResult) }
        result = dbResult.element

        return result
    }

    /**
     * Remove old logs from internal memory
     */
    private suspend fun clearOldDataBaseOnFileSystem(): CleanupResult {
        val result = Ref.ObjectRef<CleanupResult>()
        result.element = CleanupResult()
        supervisorScope { this.clearOldDataBaseOnFileSystem(getCacheFolderPath(), logsDb, result) }
        return result.element
    }

    private suspend fun needCleanOldLogs(): Boolean {
        val result = Ref.ObjectRef<Any?>()
        supervisorScope { NeedCleanOldLogsLauncher(result, this@AutoflyFlightLogsCleaner).run(this) }
        // If no answer is stored, the result is "no cleanup needed".
        return result.element as Boolean? ?: false
    }

    private fun sendAnalyticEvent(
        dbResult: CleanupResult,
        fsResult: CleanupResult
    ) {
        SentryLogger.logEvent(
            message = "Logs cleanup summary",
            extras = mapOf(
                "deletedLogsFromDb" to dbResult.deletedLogsCount,
                "deletedPointsFromDb" to dbResult.deletedPointsCount,
                "deletedLogsFromFileSystem" to fsResult.deletedLogsCount
            )
        )
    }

    /**
     * Clear old logs from cache if needed
     */
    fun clearOldLogsDataIfNeeded() {
        cancelCleanJob()
        // Exceptions thrown in the job are logged instead of crashing the app.
        cleanJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable)
            }
        ) {
            val isNeed = needCleanOldLogs()

            if (!isNeed) {
                Timber.tag(TAG).d("clearOldLogsFromCacheIfNeeded: no need to clean old logs")
                return@launch
            }

            val dbResult = clearOldDataBaseOnDB()
            val fsResult = clearOldDataBaseOnFileSystem()
            updateCleanupTime()
            Timber.tag(TAG).d("clearOldLogsFromCacheIfNeeded: cleaning old logs completed: $dbResult, $fsResult")

            // Send analytic event to Sentry
            sendAnalyticEvent(dbResult, fsResult)
        }
    }

    fun onDestroy() {
        cancelCleanJob()
        // The job is cancelled first, then the scopes provided by BaseManager.
        cancelScopes()
    }

    private fun cancelCleanJob() {
        cleanJob?.cancelCoroutine()
        cleanJob = null
    }

    private suspend fun deleteAFLFromInternalMemory(fileName: String) = supervisorScope {
        DeleteAflFromInternalMemoryLauncher(this@AutoflyFlightLogsCleaner, fileName).run(this)
    }

    private suspend fun updateCleanupTime() = supervisorScope { CleanupTimeUpdate(this@AutoflyFlightLogsCleaner)(this) }

    companion object {
        private const val TAG = "AFLLogsCleaner"

        private const val CLEAN_INTERVAL_DAYS = 7
        /**
         * The 1000L factor makes the product a Long: 7 × 86,400 × 1000 = 604,800,000 ms.
         */
        private const val CLEAN_INTERVAL_DAYS_MS = CLEAN_INTERVAL_DAYS * 24 * 60 * 60 * 1000L
    }
}
