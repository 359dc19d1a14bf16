/*
 * Fills result.element with flight logs newer than timeFrom, or with null when the cached user has
 * no active team id. It first runs one FetchLogsRetryAttempt inside supervisorScope, whose
 * callback stores the fetched page. If that page has items, they are the result; otherwise the
 * team's chunked logs are filtered by createdAt.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.supervisorScope

suspend fun fetchLogsSafeFetchBody(result: Ref.ObjectRef<Any?>, flightLogsRepository: AutoflyFlightLogsRepository, timeFrom: Long) {
    val dataStoreRepository = flightLogsRepository.dataStoreRepository
    val cachedUser = dataStoreRepository.cachedUser()
    val teamAndCompany = cachedUser?.activeTeamAndCompany
    val teamId = teamAndCompany?.teamId
    if (teamId == null) {
        result.element = null
        return
    }
    val timestamp = dataStoreRepository.getLong("flight_logs_oldest_fetch_time")
    // An oldest fetch time that was never stored becomes 0L for initialTime.
    val oldestFetchTime = timestamp ?: 0L
    var fetchedLogs: ListPageResponse<FlightLogDTO>? = null
    // Single attempt; failures leave fetchedLogs unset.
    supervisorScope {
        val attempt = FetchLogsRetryAttempt(attemptIndex = 0, fromTime = timeFrom, initialTime = oldestFetchTime, flightLogsDataSourceImpl = flightLogsRepository, cont = { listPage ->
            fetchedLogs = listPage
        })
        attempt.invoke(this)
    }
    if (fetchedLogs?.items != null) {
        result.element = fetchedLogs?.items
        return
    }
    // Fall back to the team's chunked logs created after timeFrom.
    val teamLogs = flightLogsRepository.getFlightLogsChunked(teamId)
    val filteredLogs = teamLogs.filter { log -> 
        val time = log.createdAt
        // Only strictly later logs pass: with timeFrom 1000, a log created at 1000 is dropped, as
        // are logs without createdAt.
        time != null && time > timeFrom
    }
    result.element = filteredLogs
}
