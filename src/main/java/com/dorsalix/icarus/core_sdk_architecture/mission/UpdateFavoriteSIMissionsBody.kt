/*
 * Parses a JSON array of per-team favorite entries with the manager's Gson and picks the entry for
 * the cached user's active team. It loads that entry's missions from the repository, turns each
 * one into a UI wrapper, and replaces the value of the manager's favorites flow.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.toUIWrapper
import com.dorsalix.icarus.core_models.local.mission.FavoriteSIMissions

import kotlinx.coroutines.flow.update

import timber.log.Timber

class UpdateFavoriteSIMissionsBody(
    private val manager: AutoflyBaseMissionsManager,
    private val json: String?
) {
    suspend operator fun invoke() {
        // A null json is parsed as an empty array, so no team entry can match.
        val favoriteSIList: List<FavoriteSIMissions> = manager.gson.fromJson(
            json ?: "[]",
            object : TypeToken<List<FavoriteSIMissions>>() {}.type
        )

        val user = manager.dataStoreRepository.cachedUser()
        // With no cached user or no team id, the method returns here and the flow keeps its old
        // value.
        val teamId = user?.activeTeamAndCompany?.teamId ?: return
        // If several entries share the team id, only the first one is used.
        val favoriteSIMission = favoriteSIList
            .firstOrNull { item -> item.teamId == teamId }

        val missionIds = favoriteSIMission?.missionIds ?: emptyList()
        // An empty id list skips the repository. For example, null json for a user with a team
        // publishes an empty list.
        val liteList = if (missionIds.isNotEmpty()) {
            manager.missionsRepository
                .getMissionsLiteByIds(missionIds)
                .map { mission ->
                    mission.toUIWrapper(manager.context, manager.isMetric, emptyList())
                }
        } else emptyList()
        Timber.tag(AutoflyBaseMissionsManager.TAG).d("updateFavoriteSIMissions: ${liteList.map { it.name }}")
        // update favorite SI missions flow
        manager._favoriteSIFlow.update { liteList }
    }
}
