/*
 * Passes a SwitchTeamBody straight to ApiInterface.switchTeam and returns its SwitchTeamResponse
 * unchanged; any exception from the call reaches the caller uncaught.
 */
package com.dorsalix.icarus.feature_team_switch

import com.dorsalix.icarus.core_models.rest.SwitchTeamBody
import com.dorsalix.icarus.core_models.rest.SwitchTeamResponse
import com.dorsalix.icarus.core_network.ApiInterface

class SwitchTeamUseCase(private val apiInterface: ApiInterface) {
    suspend fun execute(body: SwitchTeamBody): SwitchTeamResponse {
        return apiInterface.switchTeam(body)
    }
}
