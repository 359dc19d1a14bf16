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
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

class AutoflyFlightLogsCleaner(
    private val context: Application,
    internal val logsDb: AutoflyFlightLogsUseCase,
    internal val pointsDb: FlightRecordFramesUseCase,
    internal val dataStoreRepository: DataStoreRepository
) : BaseManager() {

    private var cleanJob: Job? = null

    internal fun getCacheFolderPath(): String {
        // Falls back to shared external storage when the app's external cache dir is unavailable.
        val path = context.externalCacheDir?.absolutePath ?: Environment.getExternalStorageDirectory().absolutePath
        return path
    }

    suspend fun deleteFlightPointsFromDb(autoflyFlightLog: AutoflyFlightLogSummary): Int = supervisorScope {
        async {
            try {
                // A null id throws here and is counted as 0 deleted points.
                val deletedPointsCount = pointsDb.deleteFlightPointsByLogId(autoflyFlightLog.id!!)
                deletedPointsCount
            } catch (e: Exception) {
                0
            }
        }.await()
    }

    /**
     * Remove old logs from database
     */
    private suspend fun clearOldDataBaseOnDB(): CleanupResult {
        var result = CleanupResult()

        val deletedFlightLogsIds = mutableListOf<Long>()

        val pageSize = 20
        var pageNumber = 0

        while (true) {
            val autoflyFlightLogSummaries = logsDb.getFlightLogsPaged(pageSize, pageNumber * pageSize)
            pageNumber++

            // Remove synced logs that were created more than CLEAN_INTERVAL_DAYS days ago
            val logsToDelete = autoflyFlightLogSummaries.filter {
                // Only synced logs are removed, so unsynced data is kept however old it is.
                it.isSynced && System.currentTimeMillis() - it.createdAt > CLEAN_INTERVAL_DAYS_MS
            }

            logsToDelete.forEach {
                Timber.tag(TAG).d("clearOldLogsData: deleting data for log ${it.logFileName}..")

                val deletedPointsCountFromDB = deleteFlightPointsFromDb(it)

                // Delete logs from internal memory
                deleteAFLFromInternalMemory(it.logFileName)

                // Logs without an id are not passed to the batch row delete.
                it.id?.let { it1 -> deletedFlightLogsIds.add(it1) }

                result = result.copy(deletedPointsCount = result.deletedPointsCount + deletedPointsCountFromDB)
            }

            // A page shorter than pageSize is the last one; if the final page is exactly full, one
            // more query returns an empty page before the loop stops.
            if (autoflyFlightLogSummaries.size != pageSize) {
                break
            }
        }

        // Log rows are deleted only after every page has been read, so the offsets used above
        // still point at the same rows while paging.
        supervisorScope {
            async {
                val deletedLogsCount = logsDb.deleteFlightLogsByIds(deletedFlightLogsIds)
                result = result.copy(deletedLogsCount = result.deletedLogsCount + deletedLogsCount)
            }
        }.await()

        return result
    }

    /**
     * Remove old logs from internal memory
     */
    private suspend fun clearOldDataBaseOnFileSystem(): CleanupResult = supervisorScope {
        async {
            try {
                var result = CleanupResult()

                val files = ConfigManager.AFLManager.listFilesInDirectory(getCacheFolderPath())

                files
                    ?.filter {
                        try {
                            val logs = ConfigManager.AFLManager.deserializeFromZipByteArray(it)
                            val firstLog = logs.first()
                            // The timestamp is in seconds and is scaled to milliseconds before
                            // comparing. A file whose log list is empty makes first() throw, so
                            // that file is kept and the exception is reported.
                            val timeDiff = System.currentTimeMillis() - firstLog.timestamp * 1000
                            timeDiff > CLEAN_INTERVAL_DAYS_MS
                        } catch (exception: Exception) {
                            sendException(exception)
                            false
                        }
                    }
                    ?.forEach { file ->
                        file.delete()
                        result = result.copy(deletedLogsCount = result.deletedLogsCount + 1)
                        Timber.tag(TAG)
                            .d("clearOldLogsFromInternalMemory:onEach: Deleted AFL file from internal memory: ${file.name}")
                    }

                result
            } catch (e: Exception) {
                // Any failure in listing or deleting gives an all-zero result instead of failing
                // the whole cleanup.
                null
            }
        }.await()
    } ?: CleanupResult()

    private suspend fun needCleanOldLogs(): Boolean = supervisorScope {
        async {
            try {
                dataStoreRepository.cleanOldLogsIsNeeded()
            } catch (e: Exception) {
                null
            }
        }
    }.await() ?: false

    private fun sendAnalyticEvent(
        dbResult: CleanupResult,
        fsResult: CleanupResult
    ) {
        SentryLogger.logEvent(
            message = "Logs cleanup summary",
            attributes = mapOf(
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
        // A previous run is cancelled first, so only one cleanup job is active at a time.
        cancelCleanJob()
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
            // The cleanup time is saved only after both passes finish, so if the database pass
            // throws, the next call tries again.
            updateCleanupTime()
            Timber.tag(TAG).d("clearOldLogsFromCacheIfNeeded: cleaning old logs completed: $dbResult, $fsResult")

            // Send analytic event to Sentry
            sendAnalyticEvent(dbResult, fsResult)
        }
    }

    fun onDestroy() {
        cancelCleanJob()
        cancelScopes()
    }

    private fun cancelCleanJob() {
        cleanJob?.cancelCoroutine()
        cleanJob = null
    }

    private suspend fun deleteAFLFromInternalMemory(fileName: String) = supervisorScope {
        async {
            try {
                var deletedFromMemory = false

                val rootFolder = File(getCacheFolderPath())

                if (rootFolder.exists()) {
                    // Walks subfolders too, deleting every file with a matching name.
                    rootFolder.walk().forEach { file ->
                        if (file.name == fileName) {
                            if (file.delete()) {
                                deletedFromMemory = true
                                Timber.tag(TAG).d("Deleted AFL file from internal memory: $file")
                            }
                        }
                    }

                    if (!deletedFromMemory) {
                        Timber.tag(TAG).d("AFL file was not found")
                    }
                } else {
                    Timber.tag(TAG).d("Failed resolve dir path")
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }.await()

    private suspend fun updateCleanupTime() = supervisorScope {
        async {
            dataStoreRepository.saveLastLogsCleanupTime()
        }
    }.await()

    companion object {
        private const val TAG = "AFLLogsCleaner"

        private const val CLEAN_INTERVAL_DAYS = 7
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; the Long literal keeps the product in Long.
        private const val CLEAN_INTERVAL_DAYS_MS = CLEAN_INTERVAL_DAYS * 24 * 60 * 60 * 1000L
    }
}
