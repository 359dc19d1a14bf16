package com.dorsalix.icarus.feature_team_switch

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import com.dorsalix.icarus.core_network.ApiInterface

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
}
