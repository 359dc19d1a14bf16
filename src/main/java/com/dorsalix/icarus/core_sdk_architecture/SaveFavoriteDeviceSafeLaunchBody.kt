/*
 * Marks a device as most recently used for the cached user's active team. It keeps one id list per
 * team, cut to at most three ids, and stores every team's list as JSON.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.local.FavoriteDevices

internal class SaveFavoriteDeviceSafeLaunchBody(
    private val repository: DevicesRepository,
    private val deviceId: String
) {
    suspend fun execute() {
        // Without a cached user, active team or team id, nothing is saved.
        val teamId = repository.dataStoreRepository.cachedUser()?.activeTeamAndCompany?.teamId
            ?: return
        val teamsFavoriteDevices = repository.getAllTeamsFavoriteDevices().toMutableList()
        val index = teamsFavoriteDevices.indexOfFirst { it.teamId == teamId }
            .takeIf { it != -1 }

        if (index != null) {
            // Move the device to the front and keep only the three most recent
            val favoriteDevices = teamsFavoriteDevices[index].devicesIds.toMutableList().apply {
                remove(deviceId)
                add(0, deviceId)
            }.take(3)
            teamsFavoriteDevices[index].devicesIds = favoriteDevices
        } else {
            teamsFavoriteDevices.add(
                FavoriteDevices(teamId, listOf(deviceId))
            )
        }

        // The whole list is written, replacing the stored value, not just the changed team.
        repository.dataStoreRepository.setString(
            "favorite_devices",
            repository.gson.toJson(teamsFavoriteDevices)
        )
    }
}
