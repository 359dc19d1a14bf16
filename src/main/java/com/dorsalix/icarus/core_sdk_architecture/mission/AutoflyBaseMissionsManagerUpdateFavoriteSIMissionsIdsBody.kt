/*
 * Inserts or replaces one team's favorite mission ids in a JSON list kept in the manager's data
 * store. execute reads the stored string, parses it with Gson, replaces or appends the team's
 * entry, then writes the whole list back under the same key.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.FavoriteSIMissions

internal class AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsIdsBody(
    private val manager: AutoflyBaseMissionsManager,
    private val teamId: String,
    private val ids: List<String>
) {
    suspend fun execute() {
        // A missing key is treated as an empty array, so the first call for any team appends a new
        // entry.
        val currentJsonString =
            manager
                .dataStoreRepository
                .getString("favorite_si_missions_ids") ?: "[]"

        val favoriteIds: MutableList<FavoriteSIMissions> =
            manager
                .gson
                .fromJson<List<FavoriteSIMissions>>(
                    currentJsonString,
                    AutoflyBaseMissionsManagerCurrentModelsType().type
                )
                .toMutableList()

        // Only the first entry with a matching teamId is replaced.
        val index = favoriteIds.indexOfFirst { it.teamId == teamId }

        // Replace the team's entry if present, otherwise append a new one.
        if (index >= 0) {
            favoriteIds[index] = FavoriteSIMissions(teamId, ids)
        } else {
            favoriteIds += FavoriteSIMissions(teamId, ids)
        }

        manager.dataStoreRepository.setString(
            "favorite_si_missions_ids",
            manager.gson.toJson(favoriteIds)
        )
    }
}
