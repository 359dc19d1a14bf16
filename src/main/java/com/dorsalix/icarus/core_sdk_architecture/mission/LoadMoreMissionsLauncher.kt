/*
 * Loads the next page of missions for one mission loading type, resuming from pagination state
 * kept as JSON in the data store under that type's store key. The work runs in a coroutine
 * launched in the given scope and is joined, so the caller suspends until the page is stored or
 * the load stops. The outcome goes back through the shared Ref, whose element is set to false or
 * to whether the page had items; if an exception ends the work, the handler logs it and the Ref is
 * not written.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

class LoadMoreMissionsLauncher(
    private val result: Ref.ObjectRef<Boolean>,
    private val type: MissionLoadingType,
    private val repository: AutoflyMissionsRepository
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(AutoflyMissionsRepository.TAG).e("loadMoreMissions error $throwable")
            }
        ) {
            val gsonDeserializer = Gson()
            val storeKey = type.storeKey
            // First get the latest saved nextToken for this specific filtered list
            // null when no pagination state was saved yet
            val paginationStateForType =
                gsonDeserializer.fromJson(
                    repository.dataStoreRepository.getString(key = storeKey),
                    PaginationState::class.java
                )
            // With no saved state, the token is null and the request fetches the first page.
            val nextTokenForThisType = paginationStateForType?.nextToken
            // Saved state with a null token means the last page was already reached, so nothing is
            // requested.
            if (nextTokenForThisType == null && paginationStateForType != null) {
                Timber.tag(AutoflyMissionsRepository.TAG)
                    .d("No next token saved for filter $storeKey. Cannot load more.")
                result.element = false
                return@launch
            }
            // timeFrom is the oldest updated time already stored for this type's non-null types.
            val response =
                repository.apiInterface.getMissions(
                    token = nextTokenForThisType,
                    limit = 50,
                    timeFrom = repository.missionsDbUseCase.getOldestMissionUpdatedTimeByType(
                        type.types.filterNotNull()
                    ),
                    filter = storeKey
                )
            val missions = response?.items ?: emptyList()
            val maybeNextToken = response?.nextToken
            val lastUpdatedTimestamp = missions.lastOrNull()?.updatedTimestamp
            Timber.tag(AutoflyMissionsRepository.TAG)
                .d("After response. Next page available? $maybeNextToken || ${missions.size}.")
            when (type) {
                MissionLoadingType.Waypoints -> repository.updateUiState(isLoadMoreWaypointsAvailable = maybeNextToken != null)
                MissionLoadingType.Corridor -> repository.updateUiState(isLoadMoreCorridorAvailable = maybeNextToken != null)
                MissionLoadingType.Mapping -> repository.updateUiState(isLoadMoreMappingAvailable = maybeNextToken != null)
            }
            val newState =
                PaginationState(
                    nextToken = maybeNextToken,
                    lastUpdatedTimestamp = lastUpdatedTimestamp
                        ?: paginationStateForType?.lastUpdatedTimestamp
                )
            Timber.tag(AutoflyMissionsRepository.TAG)
                .d("Missions returned for $storeKey - ${missions.size}. New state $newState.")
            // Save updated state and data
            repository.dataStoreRepository.setString(
                key = storeKey,
                value = gsonDeserializer.toJson(newState)
            )
            repository.saveWaypointMissionsPage(missions, hasNextPage = true)
            // True only when this page returned at least one mission.
            this@LoadMoreMissionsLauncher.result.element = missions.isNotEmpty()
        }.join()
    }
}
