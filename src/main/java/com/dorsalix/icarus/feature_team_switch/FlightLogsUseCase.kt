package com.dorsalix.icarus.feature_team_switch

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import com.dorsalix.icarus.core_network.ApiInterface
import java.io.File

class FlightLogsUseCase(private val apiInterface: ApiInterface) {
    /**
     * Arguments are forwarded unchanged, nulls included, so defaults and checks on range and limit
     * rest with ApiInterface.
     */
    suspend fun execute(
        timeFrom: Long? = null,
        timeTo: Long? = null,
        nextToken: String? = null,
        limit: Int? = null,
        version: String? = null
    ): ListPageResponse<FlightLogDTO> {
        return apiInterface.getFlightLogs(timeFrom, timeTo, nextToken, limit, version)
    }

    /**
     * The team's flight logs created from [timeFrom] until now, every page read; with [logNames],
     * only the logs whose file name is one of them.
     */
    suspend fun getFlightLogs(teamId: String, timeFrom: Long, logNames: List<String>? = null): List<FlightLogDTO> {
        val timeTo = System.currentTimeMillis()
        val logs = mutableListOf<FlightLogDTO>()
        var nextToken: String? = null
        do {
            val page = execute(timeFrom = timeFrom, timeTo = timeTo, nextToken = nextToken)
            logs += page.items.orEmpty()
            nextToken = page.nextToken
        } while (nextToken != null)
        return logs.filter { log ->
            log.teamId == teamId && (logNames == null || log.logFileName in logNames)
        }
    }

    /**
     * The [files] that have no flight log of the team in the backend, matched by file name.
     */
    suspend fun filterExisting(files: List<File>, teamId: String): List<File> {
        if (files.isEmpty()) return files
        val remoteNames = getFlightLogs(teamId, files.minOf { it.lastModified() }, files.map { it.name })
            .mapNotNull { it.logFileName }.toSet()
        return files.filter { it.name !in remoteNames }
    }
}
