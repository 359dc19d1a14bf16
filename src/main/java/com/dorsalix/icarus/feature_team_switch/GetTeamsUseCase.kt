/*
 * Fetches the list of TeamUser records by passing straight through to ApiInterface.getTeams,
 * adding nothing.
 */
package com.dorsalix.icarus.feature_team_switch

import com.dorsalix.icarus.core_models.rest.TeamUser
import com.dorsalix.icarus.core_network.ApiInterface

class GetTeamsUseCase(private val apiInterface: ApiInterface) {
    suspend fun execute(): List<TeamUser> {
        return apiInterface.getTeams()
    }
}
