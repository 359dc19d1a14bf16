/*
 * Loads the active team's flight logs, read in chunks from the repository, into the shared result
 * holder, or an empty list when no team id is cached. Local logs are read directly when the given
 * files are already in the db, remote loading is off, or there is no network. Otherwise remote
 * logs are first fetched over a time window built from the files' timestamps, and the local read
 * runs after that fetch ends. Failures go to a handler with an empty body, so result may stay
 * unset.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.flightLogTimestampSafe
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Loads the active team's flight logs into [result]. When the files are not yet in the db and the
 * network allows it, the logs around the files' time range are fetched from remote first.
 */
class FetchLogsLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: AutoflyFlightLogsRepository,
    private val files: List<File>?,
    private val loadRemote: Boolean,
    private val page: Int) {
    /**
     * Suspends until the launched job completes, so callers can read result once this returns.
     */
    suspend fun CoroutineScope.launchFetch() {
        launch(FetchLogsExceptionHandler(CoroutineExceptionHandler)) {
            val doFilesPresentInDatabase = repository.filesPresentInDb(files ?: emptyList())
            val cachedUser = repository.dataStoreRepository.cachedUser()
            val teamId = cachedUser?.activeTeamAndCompany?.teamId
            if (doFilesPresentInDatabase || !loadRemote || !repository.networkConnectivityManager.isNetworkAvailable()) {
                result.element = if (teamId != null) {
                    repository.getFlightLogsChunked(teamId)
                } else emptyList<FlightLogDTO>()
            }
            else {
                // The earliest of each file's modification time and log timestamp, minus one hour
                // (3,600,000 ms), starts the window; for example 10,000,000 becomes 6,400,000.
                val currentWorkingDbLogsEarliestTimestamp: Long? = files?.minByOrNull {
                    minOf(
                        it.lastModified(),
                        it.flightLogTimestampSafe()
                    )
                }?.let {
                    minOf(
                        it.lastModified(),
                        it.flightLogTimestampSafe()
                    )
                }?.minus(1000 * 60 * 60) // Subtract 1 hr in millis just in case.

                val currentWorkingDbLogsLatestTimestamp: Long? = files?.maxByOrNull {
                    maxOf(
                        it.lastModified(),
                        it.flightLogTimestampSafe()
                    )
                }?.let {
                    maxOf(
                        it.lastModified(),
                        it.flightLogTimestampSafe()
                    ) + 1000 * 60 * 60  // Add 1 hr in millis just in case.
                }

                // Both bounds are null only when files is null or empty, and then no remote fetch
                // is made.
                if (currentWorkingDbLogsEarliestTimestamp != null && currentWorkingDbLogsLatestTimestamp != null) {
                    // Enforce oldest flight log date
                    var oldestFetchTime = repository.dataStoreRepository.getLong("flight_logs_oldest_fetch_time")
                    oldestFetchTime = oldestFetchTime ?: 0L
                    val finalOldest = currentWorkingDbLogsEarliestTimestamp
                    // Page 0 ends the window at the current time; later pages end at the larger of
                    // the files' latest bound and the stored oldest fetch time (0 if none is
                    // stored).
                    val finalLatest =
                        if (page == 0) System.currentTimeMillis() else maxOf(currentWorkingDbLogsLatestTimestamp, oldestFetchTime)
                    val fetchResult = Ref.ObjectRef<Any?>()
                    // The supervisor scope and join keep a failed fetch from cancelling the outer
                    // job, and the local read below still runs after it.
                    supervisorScope {
                        launch(FetchLogsExceptionHandler(CoroutineExceptionHandler)) {
                            fetchResult.element = repository.fetchAutoFlightLogsFrom(finalOldest, finalLatest)
                        }.join()
                    }
                    result.element = if (teamId != null) {
                        repository.getFlightLogsChunked(teamId)
                    } else emptyList<FlightLogDTO>()
                } else {
                    result.element = if (teamId != null) {
                        repository.getFlightLogsChunked(teamId)
                    } else emptyList<FlightLogDTO>()
                }
            }
        }.join()
    }
}
