package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.extensions.cachedUser

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Writes null when no user or team is cached. If a lookup step throws, result keeps whatever value
 * it held before.
 */
suspend fun CoroutineScope.fetchLogsSafeLaunch(result: Ref.ObjectRef<Any?>, flightLogsRepository: AutoflyFlightLogsRepository, timeFrom: Long, logNames: List<String>) {
    // Runs the lookup under a handler that ignores failures and waits for it to finish.
    val handler = CoroutineExceptionHandler { _, _ -> }
    val job = launch(handler) {
        // 1. Get the cached user.
        val dataStoreRepository = flightLogsRepository.dataStoreRepository
        val cachedUser = dataStoreRepository.cachedUser()
        // 2. Stop if there is no cached user.
        if (cachedUser == null) {
            result.element = null
            return@launch
        }
        // 3. Get the active team and company, if available.
        val teamAndCompany = cachedUser.activeTeamAndCompany
        if (teamAndCompany == null) {
            result.element = null
            return@launch
        }
        val teamId = teamAndCompany.teamId
        if (teamId == null) {
            result.element = null
            return@launch
        }
        // 4. Load the team's flight logs in chunks.
        val teamLogs = flightLogsRepository.getFlightLogsChunked(teamId)
        // 5. Use the matching logs if every requested name was found, otherwise fetch the logs from timeFrom.
        val reloadedLogs = teamLogs.filter { logNames.contains(it.logFileName) }
        val reloadedLogsSufficient = reloadedLogs.map { it.logFileName }
        // An empty logNames passes this check and yields an empty list. Asking for a and b when
        // only a is present falls through to fetchLogs(timeFrom).
        if (logNames.all { it in reloadedLogsSufficient }) {
            result.element = reloadedLogs
            return@launch
        }
        result.element = flightLogsRepository.fetchLogs(timeFrom)
    }
    // Waits for the lookup to end, so result is written before this returns.
    job.join()
}
