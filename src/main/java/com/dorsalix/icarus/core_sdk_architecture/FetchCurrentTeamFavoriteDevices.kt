/*
 * Finds the cached user's active team and writes up to three of that team's favorite device ids
 * into the caller's shared reference, waiting for the child coroutine before returning.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.fetchCurrentTeamFavoriteDevices(
    result: Ref.ObjectRef<List<String>>,
    devicesRepository: DevicesRepository
) {
    // Failures are swallowed; result keeps its previous value.
    CoroutineExceptionHandler { _, _ -> }.let { handler ->
        launch(handler) {
            val user = devicesRepository.dataStoreRepository.cachedUser()
            val currentTeamId = (
                    user?.activeTeamAndCompany
                )?.teamId
            // No cached user, no active team or no matching team entry each give an empty list.
            result.element = if (currentTeamId == null) listOf() else devicesRepository.getAllTeamsFavoriteDevices()
                .find { it.teamId == currentTeamId }?.devicesIds?.take(3) ?: listOf()
        }.join()
    }
}
