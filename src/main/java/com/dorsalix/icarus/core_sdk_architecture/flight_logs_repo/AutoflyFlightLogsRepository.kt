/*
 * Builds the flight-log items shown to the user from local DJI log files and local AFL files,
 * merged with their database records and, when online and signed in, the team's remote flight
 * logs. loadPage and loadAll first pick a set of files. getOrFetchRemoteData then starts four
 * concurrent lookups in the caller's IO scope and gathers them into a RemoteDataCache, and
 * mapFilesToData merges the files with that cache into item DTOs. Paging slices the DJI files ten
 * at a time and adds the AFL files whose modification times fall in that page's time window. The
 * four Deferred fields are the only mutable state: each load overwrites them, and cancelLoading
 * clears the latest set. Other helpers pick recent DJI logs for auto-sync, count total,
 * pending-export and synced logs, and page through a team's stored logs.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import android.app.Application
import android.util.Log
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.flightLogTimestampSafe
import com.dorsalix.icarus.core_common.lastModifiedSecure
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightInfoUseCase
import com.dorsalix.icarus.core_database.use_case.FlightLogUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogSync
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary.FlightLogsSummary
import com.dorsalix.icarus.feature_aws.AmplifyCredentialsProvider
import com.dorsalix.icarus.feature_team_switch.FlightLogsUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.supervisorScope
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Apart from the four Deferred fields, which every load overwrites, all state lives in the
 * injected use cases and managers.
 */
class AutoflyFlightLogsRepository(
    internal val context: Application,
    internal val djiManager: AutoflyDJIManager,
    internal val dataStoreRepository: DataStoreRepository,
    internal val remoteUseCase: FlightLogsUseCase,
    internal val dbUseCase: FlightLogUseCase,
    private val dbInfoUseCase: FlightInfoUseCase,
    internal val dbAflUseCase: AutoflyFlightLogsUseCase,
    internal val networkConnectivityManager: NetworkConnectivityManager
) : BaseManager() {

    companion object {
        private const val WORKER_TAG = "LogsExportWorker"
        private const val TIME_SAFE_DIFF =
            60 * 60 * 1000 // 1h

        /**
         * Number of DJI files per page in getLocalLogFiles; AFL files are added on top, so a page
         * can hold more than ten items.
         */
        private const val PAGE_SIZE = 10 // DJI log files number per page
        /**
         * Row limit per query in the offset loop of getFlightLogsChunked.
         */
        private const val DEFAULT_PAGE_SIZE = 1000
        private const val SYNCED_LOOKUP_CHUNK_SIZE = 200
    }

    /**
     * Set by getOrFetchRemoteData and cleared by cancelLoading. Only the latest load's jobs are
     * referenced, so jobs from an earlier, overwritten load are out of cancelLoading's reach.
     */
    private var dbSyncedLogsDeferred: Deferred<List<AutoflyFlightLogSync>?>? = null
    private var remoteLogsDeferred: Deferred<List<FlightLogDTO>?>? = null
    private var flightInfoDeferred: Deferred<List<AutoflyFlightInfo>?>? = null
    private var aflSummaryDeferred: Deferred<List<AutoflyFlightLogSummary>?>? = null // AFL

    /**
     * Passes each field to cancelCoroutine and then nulls it. A getOrFetchRemoteData call that
     * reads a field after this point gets null for that entry of its cache.
     */
    fun cancelLoading() {
        dbSyncedLogsDeferred.cancelCoroutine()
        remoteLogsDeferred.cancelCoroutine()
        flightInfoDeferred.cancelCoroutine()
        aflSummaryDeferred.cancelCoroutine()
        dbSyncedLogsDeferred = null
        remoteLogsDeferred = null
        flightInfoDeferred = null
        aflSummaryDeferred = null
    }


    /**
     * Loads every local DJI file in one pass, with no paging and no AFL files, and passes page -1
     * to the lookups. With loadRemote false the server request is skipped, but the database
     * lookups still run.
     */
    suspend fun loadAll(
        loadRemote: Boolean = true,
        ioScope: CoroutineScope
    ): List<AutoflyFlightLogItemDto> =
        supervisorScope {
            val files = getLocalDjiLogFiles()
            val remoteData = getOrFetchRemoteData(files, loadRemote, -1, ioScope)
            mapFilesToData(files, remoteData)
        }

    /**
     * Returns one page's merged items with the flag from getLocalLogFiles; the page index is
     * passed on so the AFL summary lookup sees the same page.
     */
    suspend fun loadPage(pageToLoad: Int, ioScope: CoroutineScope): FlightLogPageData? =
        supervisorScope {
            // 1. Prepare file batches (handling page 0 specifics)
            val (filesToLoad, hasMorePages) =
                getLocalLogFiles(pageToLoad)

            // 2. Load data for the files returned from step 1
            val remoteData = getOrFetchRemoteData(
                filesToLoad,
                page = pageToLoad,
                ioScope = ioScope
            )
            val data = mapFilesToData(filesToLoad, remoteData)

            FlightLogPageData(pageToLoad, data, hasMorePages)
        }

    /**
     * Requests DJI log files available in the local app directory.
     * @return A list of File objects.
     */
    internal suspend fun getLocalDjiLogFiles(): List<File> = supervisorScope {
        // Without an initialised product no listing is attempted and the result is empty, which
        // makes page 0 in getLocalLogFiles AFL-only.
        if (djiManager.isProductInit()) {
            // The holder starts as an empty list and keeps that value unless
            // localDjiLogFilesSafeLaunch assigns element.
            val logFiles = Ref.ObjectRef<List<File>>().apply { element = emptyList() }
            localDjiLogFilesSafeLaunch(this@AutoflyFlightLogsRepository, logFiles)
            logFiles.element
        } else listOf()
    }

    /**
     * Lists the local AFL files newest first by raw lastModified; the list stays empty unless
     * launchLocalAflFiles fills the holder.
     */
    private suspend fun getLocalAFLFiles(): List<File> = supervisorScope {
        val aflFiles = Ref.ObjectRef<List<File>>().apply { element = emptyList() }
            .also { launchLocalAflFiles(this@AutoflyFlightLogsRepository, it) }.element
        return@supervisorScope aflFiles.sortedByDescending { it.lastModified() }
    }

    /**
     * Returns a list of DJI files for the requested [page] and an indicator that more info exists.
     * @param page requested page. 0 - page 0, page > 0 - regular pages.
     * @return paired list of files + flag indicating if more data exists in the repository.
     */
    internal suspend fun getLocalLogFiles(page: Int): Pair<List<File>, Boolean> {
        // Negative pages yield an empty page marked as the last one.
        if (page < 0) return emptyList<File>() to false
        val djiFiles = getLocalDjiLogFiles()
        // Example with 25 DJI files: page 1 takes indices 10 to 20 with hasMorePages true; page 2
        // takes 20 to 25 with false; page 3 starts at 30, past the end, so files is empty.
        // hasMorePages counts DJI files only.
        val fromIndex = page * PAGE_SIZE
        val toIndex = minOf(fromIndex + PAGE_SIZE, djiFiles.size)
        val hasMorePages = toIndex < djiFiles.size
        val files = if (fromIndex < djiFiles.size) djiFiles.subList(fromIndex, toIndex) else emptyList()

        // An AFL-only page 0 returns every AFL file at once and reports no further pages.
        if (page == 0 && files.isEmpty()) { // no DJI files on the first page: show AFL files only
            return getLocalAFLFiles() to false
        }
        // Past the last DJI page nothing is returned, AFL files included.
        if (files.isEmpty()) {
            return emptyList<File>() to false
        }

        // Lower bound of the AFL window: the oldest DJI file on this page by the secure timestamp.
        val from = files.minOf { it.lastModifiedSecure() }
        // On page 0 the upper bound is now, so AFL files newer than every DJI file still appear
        // first; later pages take AFL files from their own oldest DJI file up to just before the
        // previous page's oldest DJI file.
        val to = if (page == 0) { // 0 page load
            System.currentTimeMillis()
        } else {
            // files is non-empty here, so fromIndex is at least ten and below djiFiles.size, which
            // keeps this slice in range. Example: if the previous page's oldest file is at 9000
            // and this page's at 5000, the window is 5000..8999; if the previous oldest were 4000,
            // 3999 falls below from and the window shrinks to exactly 5000.
            val recent = djiFiles.subList(fromIndex - PAGE_SIZE, fromIndex)
                .minOf { it.lastModifiedSecure() } - 1
            if (recent >= from) recent else from
        }
        val aflFiles = getLocalAFLFiles(from, to)
        // DJI and AFL files are interleaved, newest first by the secure timestamp.
        val resultFiles = (files + aflFiles).sortedByDescending { it.lastModifiedSecure() }

        return resultFiles to hasMorePages
    }


    /**
     * Both bounds are inclusive; the result is re-sorted by lastModifiedSecure because the
     * unfiltered list is ordered by raw lastModified.
     */
    internal suspend fun getLocalAFLFiles(from: Long, to: Long): List<File> = getLocalAFLFiles()
        .filter { file ->
            val lastModified = file.lastModifiedSecure()
            (from <= lastModified) && (lastModified <= to)
        }.sortedByDescending { it.lastModifiedSecure() }

    internal suspend fun getOrFetchRemoteData(
        files: List<File>,
        loadRemote: Boolean = true,
        page: Int,
        ioScope: CoroutineScope
    ): RemoteDataCache {
        // The names are the keys for both database lookups; the remote and AFL lookups receive the
        // File objects.
        val names = files.map { it.name }

        // Parallel fetching
        remoteLogsDeferred = ioScope.async { fetchLogs(files, loadRemote, page) }
        dbSyncedLogsDeferred = ioScope.async { getSyncedLogsChunked(names) }
        flightInfoDeferred = ioScope.async { getFlightInfoChunked(names) }
        aflSummaryDeferred = ioScope.async { getAFLSummary(files, page) } // AFL

        // Each field is read again here, so a field nulled by cancelLoading in the meantime leaves
        // that cache entry null; a job that failed makes its await throw out of this function.
        return RemoteDataCache(
            remoteLogsDeferred?.await(),
            dbSyncedLogsDeferred?.await(),
            flightInfoDeferred?.await(),
            aflSummaryDeferred?.await()
        )
    }

    /**
     * Tries to find a record in a remote database and return it to the ui.
     */
    suspend fun fetchLogs(
        files: List<File>? = null,
        loadRemote: Boolean = true,
        page: Int,
    ): List<FlightLogDTO>? = supervisorScope {
        // Every exception inside is logged and turned into null rather than propagated to the page
        // load.
        try {
            networkConnectivityManager.refreshNetworkStatus() // force network refresh
            if (!networkConnectivityManager.isNetworkAvailable()) {
                Log.d("fetchLogs", "No network, remote load skipped")
                return@supervisorScope null
            }

            // This is checked after the network probe, so the refresh runs even when no request
            // follows.
            if (!loadRemote || files.isNullOrEmpty()) return@supervisorScope null

            val user = dataStoreRepository.cachedUser()
            // With no cached user or no active team the let is skipped and the function returns
            // null.
            user?.activeTeamAndCompany?.teamId?.let { teamId ->

                // Try refresh Firebase token before making requests
                if (!refreshFirebaseToken()) {
                    Log.d("fetchLogs", "No Firebase token, remote load skipped")
                    return@supervisorScope null
                }

                // The query starts at the earliest of each file's modification time and flight-log
                // timestamp; for example, files with (2000, 1500) and (3000, 2500) give 1500.
                val oldestLogTime = files.minOf { minOf(it.lastModified(), it.flightLogTimestampSafe()) }
                val logNames = files.map { it.name }
                remoteUseCase.getFlightLogs(teamId, oldestLogTime, logNames)
            }
        } catch (e: Exception) {
            Log.e("fetchLogs", "Error fetching remote logs", e)
            null
        }
    }

    /**
     * Tries to find a record in a remote database and return it to the ui.
     */
    suspend fun fetchLogs(
        timeFrom: Long,
        logNames: List<String>
    ): List<FlightLogDTO>? = supervisorScope {
        // Same flow as the file-based overload, but with an explicit start time and names, and
        // without forcing a network status refresh first.
        try {
            if (!networkConnectivityManager.isNetworkAvailable()) {
                Log.d("fetchLogs", "No network, remote load skipped")
                return@supervisorScope null
            }

            val user = dataStoreRepository.cachedUser()
            user?.activeTeamAndCompany?.teamId?.let { teamId ->

                // Try refresh Firebase token before making requests
                if (!refreshFirebaseToken()) {
                    Log.d("fetchLogs", "No Firebase token, remote load skipped")
                    return@supervisorScope null
                }

                remoteUseCase.getFlightLogs(teamId, timeFrom, logNames)
            }
        } catch (e: Exception) {
            Log.e("fetchLogs", "Error fetching remote logs", e)
            null
        }
    }

    /**
     * A variant with no name filter: it asks for all team logs from timeFrom onwards, under the
     * same network, user, team and sign-in checks.
     */
    suspend fun fetchLogs(timeFrom: Long): List<FlightLogDTO>? = supervisorScope {
        try {
            if (!networkConnectivityManager.isNetworkAvailable()) {
                Log.d("fetchLogs", "No network, remote load skipped")
                return@supervisorScope null
            }

            val user = dataStoreRepository.cachedUser()
            user?.activeTeamAndCompany?.teamId?.let { teamId ->

                // Try refresh Firebase token before making requests
                if (!refreshFirebaseToken()) {
                    Log.d("fetchLogs", "No Firebase token, remote load skipped")
                    return@supervisorScope null
                }

                remoteUseCase.getFlightLogs(teamId, timeFrom)
            }
        } catch (e: Exception) {
            Log.e("fetchLogs", "Error fetching remote logs", e)
            null
        }
    }

    /**
     * Requests are signed with the sign-in session's credentials: true when that session is
     * signed in, fetched again first when it is missing or stale.
     */
    private suspend fun refreshFirebaseToken(): Boolean =
        AmplifyCredentialsProvider.instance.authSessionAsync()?.isSignedIn == true

    /**
     * True only when both the newest and the oldest file have a stored record for the active team.
     * Newest is ranked by the later of modification time and flight-log timestamp, oldest by the
     * earlier. An empty list, a missing user or team, or either end without a record gives false;
     * files in between are not checked.
     */
    internal suspend fun filesPresentInDb(files: List<File>): Boolean {
        val recentFile = files.maxByOrNull {
            max(
                it.lastModified(),
                it.flightLogTimestampSafe()
            )
        }
        val earliestFile = files.minByOrNull {
            min(
                it.lastModified(),
                it.flightLogTimestampSafe()
            )
        }

        val user = dataStoreRepository.cachedUser()

        val recentLog = recentFile?.let { file ->
            user?.activeTeamAndCompany?.teamId?.let { teamId ->
                dbUseCase.getLogByFileName(file.name, teamId)
            }
        }

        val earliestLog = earliestFile?.let { file ->
            user?.activeTeamAndCompany?.teamId?.let { teamId ->
                dbUseCase.getLogByFileName(file.name, teamId)
            }
        }

        return recentLog != null && earliestLog != null
    }

    /**
     * Search for a flight log locally and remotely.
     */
    suspend fun getLogByName(logName: String): FlightLogDTO? = supervisorScope {
        // The local DB record first, else the latest remote logs, which are saved to the DB.
        val result = Ref.ObjectRef<FlightLogDTO?>()
        logByNameSafeLaunch(this@AutoflyFlightLogsRepository, result, logName)
        result.element
    }

    /**
     * Maps files to Dto items and merges remote data.
     */
    internal suspend fun mapFilesToData(
        localFiles: List<File>,
        remoteData: RemoteDataCache
    ): List<AutoflyFlightLogItemDto> = supervisorScope {
        val result = Ref.ObjectRef<List<AutoflyFlightLogItemDto>?>()
        mapFilesSafeLaunchOrNull(result, localFiles, remoteData, this@AutoflyFlightLogsRepository)
        result.element.orEmpty()
    }

    /**
     * The local checks run first, then sign-in, user and team; any failed check or exception
     * yields an empty list.
     */
    suspend fun getDjiLogsForAutoSync(recentWindowMs: Long): List<File> = supervisorScope {
        return@supervisorScope try {
            if (!djiManager.isProductInit()) return@supervisorScope emptyList()

            val allFiles = getLocalDjiLogFiles()
            val now = System.currentTimeMillis()
            // A file counts as recent if either timestamp is within the window. Example: with a
            // window of 3,600,000 ms and now at 10,000,000, lastModifiedSecure 9,000,000 gives
            // 1,000,000, so the file is kept.
            val recentFiles = allFiles.filter {
                now - it.lastModifiedSecure() <= recentWindowMs || now - it.flightLogTimestampSafe() <= recentWindowMs
            }
            if (recentFiles.isEmpty()) return@supervisorScope emptyList()

            val token = refreshFirebaseToken()
            if (!token) return@supervisorScope emptyList()

            val user = dataStoreRepository.cachedUser() ?: return@supervisorScope emptyList()
            // Once the team is known, files the server already holds are dropped, and then so are
            // any that no longer exist, are not regular files or are empty.
            val teamId = user.activeTeamAndCompany?.teamId ?: return@supervisorScope emptyList()

            // Include only files not yet present in the remote DB for this team.
            remoteUseCase
                .filterExisting(recentFiles, teamId)
                .filter { it.exists() && it.isFile && it.length() > 0L }
        } catch (e: Exception) {
            Log.e("FlightLogsViewModel", "Failed to collect DJI logs for auto-sync", e)
            emptyList()
        }
    }

    /**
     * result stays null unless getWorkInfoStateLauncher assigns it; getSummary treats null like
     * any other state that is not pending.
     */
    internal suspend fun getWorkInfoState(logPath: String): WorkInfo.State? = supervisorScope {
        // The state of the export work enqueued for this log path, if any.
        val result = Ref.ObjectRef<WorkInfo.State?>()
        getWorkInfoStateLauncher(result, this@AutoflyFlightLogsRepository, logPath)
        result.element
    }

    /**
     * All counts cover DJI files only: total is their number, pending is those whose export work
     * is enqueued or running, and synced is the database count for their names. Work states are
     * queried one file at a time, so the cost grows with the file count.
     */
    suspend fun getSummary(): FlightLogsSummary {
        val files = getLocalDjiLogFiles()
        val fileNames = files.map { it.name }
        // The database count is narrowed to Int.
        val syncedCount = dbInfoUseCase.countSyncedFlightLogsEndingWith(fileNames).toInt()

        var generatingCount = 0

        files.forEach { file ->
            when (getWorkInfoState(file.absolutePath)) {
                WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING -> generatingCount++
                else -> {}
            }
        }

        return FlightLogsSummary(
            total = files.size,
            pending = generatingCount,
            synced = syncedCount
        )
    }

    internal suspend fun getSyncedLogsChunked(names: List<String>): List<AutoflyFlightLogSync> =
        dbInfoUseCase.getSyncedFlightLogsEndingWith(names)

    /**
     * Pages through the team's stored logs 1000 at a time until a chunk comes back short. Example:
     * 2500 rows take queries at offsets 0, 1000 and 2000 and stop after the 500-row chunk; exactly
     * 2000 rows need a third query, which returns nothing.
     */
    internal suspend fun getFlightLogsChunked(teamId: String): List<FlightLogDTO> = buildList {
        var offset = 0
        while (true) {
            val chunk = dbUseCase.getLogsPaged(
                teamId = teamId,
                limit = DEFAULT_PAGE_SIZE,
                offset = offset
            )
            addAll(chunk)
            offset += DEFAULT_PAGE_SIZE
            if (chunk.size != DEFAULT_PAGE_SIZE) break
        }
    }

    private suspend fun getFlightInfoChunked(names: List<String>): List<AutoflyFlightInfo> =
        dbInfoUseCase.getFlightInfoEndingWith(names)


    private suspend fun getAFLSummary(
        files: List<File>,
        page: Int
    ): List<AutoflyFlightLogSummary>? = supervisorScope {

        // The stored summaries of the local AFL files in this page's time range.
        val result = Ref.ObjectRef<Any?>()
        // The launcher object is invoked with this supervisor scope and is expected to store its
        // result in the holder.
        GetAflSummaryLauncher(result, files, page, this@AutoflyFlightLogsRepository)(this)
        // The holder is typed Any?, so the list is cast back unchecked; the result is null when
        // nothing was stored.
        @Suppress("UNCHECKED_CAST")
        result.element as List<AutoflyFlightLogSummary>?
    }
}
