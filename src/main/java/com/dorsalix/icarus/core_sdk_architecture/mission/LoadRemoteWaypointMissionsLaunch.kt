/*
 * Loads waypoint missions from the server in pages of 50, inside a coroutine launched on the given
 * scope, and waits for it to finish. Loading stops on an empty page, when the first non-SI mission
 * of a page matches the newest stored id, when the last item is older than the validity offset,
 * when 100 items are gathered, or when no next token comes back. The gathered missions then drive
 * the list-loaded event and the UI state, and their non-SI part is saved through the repository.
 * result is true when loading reaches that end and false on a cache hit.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.Mission
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun loadRemoteWaypointMissionsLaunch(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Boolean>,
    forceLoad: Boolean,
    repository: AutoflyMissionsRepository
) {
    // The job is joined below, so result is set before this function returns. If a call inside
    // throws, result is false.
    val job = scope.launch(CoroutineExceptionHandler { _, throwable ->
        Timber.tag(AutoflyMissionsRepository.TAG).e(throwable, "loadRemoteWaypointMissions: Failed to load missions")
        result.element = false
    }){
        // Clearing the pagination state and the stored waypoint missions happens before the newest
        // local id is read, so that read sees the emptied database.
        if (forceLoad) {
            repository.clearStoredPaginationState()
            repository.missionsDbUseCase.deleteWaypointMissions()
        }

        val mostRecentLocalMissionId = repository.missionsDbUseCase.getLatestNonSIMissionId()
        val allNewLoadedItems = mutableListOf<Mission>()
        var nextToken: String? = null
        val pageLimit = 50

        // Initial fetch
        var missionList = repository.apiInterface.getMissions(
            token = nextToken,
            limit = pageLimit
        )

        do {
            val currentPageItems = missionList?.items ?: emptyList()
            // A page holding only SI missions gives null here, which never matches, because the
            // stored id is checked to be non-null.
            val currentPageFirstItem = currentPageItems.firstOrNull { !it.isSI }
            nextToken = missionList?.nextToken

            if (currentPageItems.isEmpty()) {
                Timber.tag(AutoflyMissionsRepository.TAG).d("No more missions returned. Stopping load.")
                break
            }

            Timber.tag(AutoflyMissionsRepository.TAG).d("loadRemoteWaypointMissions: First item from API: ${currentPageFirstItem?.let { with(repository) { it.logData() } }}")
            Timber.tag(AutoflyMissionsRepository.TAG).d("loadRemoteWaypointMissions: Most recent item from DB: $mostRecentLocalMissionId")

            // Check for cache hit on the first non-SI mission
            if (mostRecentLocalMissionId != null && currentPageFirstItem?.id == mostRecentLocalMissionId) {
                Timber.tag(AutoflyMissionsRepository.TAG).d("First remote mission ID (${currentPageFirstItem?.id}) matches first cached mission ID. Stopping load.")
                repository.determineAndUpdateNewUiState(nextToken != null)
                result.element = false
                return@launch
            }

            // This is a page with new items, so we can add it to our list of new items.
            allNewLoadedItems.addAll(currentPageItems)

            // Check for stop conditions; each one is checked and logged on its own
            var shouldContinueLoading = true
            // last() cannot throw here, because an empty page has already left the loop above.
            val lastUpdatedTimestamp = currentPageItems.last().updatedTimestamp
            if (System.currentTimeMillis() - lastUpdatedTimestamp >= AutoflyMissionsRepository.MISSIONS_VALIDITY_OFFSET_MS) {
                Timber.d("Last mission's updatedTimestamp ($lastUpdatedTimestamp) is older than 60 days. Stopping load.")
                shouldContinueLoading = false
            }

            // The count includes SI missions, which are removed only after the loop; for example,
            // two full pages of 50 reach 100 and stop.
            if (allNewLoadedItems.size >= 100) {
                Timber.d("Loaded ${allNewLoadedItems.size} missions. Stopping load.")
                shouldContinueLoading = false
            }

            if (nextToken == null) {
                Timber.d("No nextToken available. Stopping load.")
                shouldContinueLoading = false
            }

            if (!shouldContinueLoading) {
                break
            }

            // Fetch next page for the next iteration
            missionList = repository.apiInterface.getMissions(
                token = nextToken,
                limit = pageLimit
            )
        } while (true)

        // The update event is emitted only when the server reports no further pages.
        if (nextToken == null) {
            Timber.tag(AutoflyMissionsRepository.TAG).d("loadRemoteWaypointMissions: Update missions list after first page load")
            repository.missionsUpdateEvent.tryEmit(Unit)
        }
        Timber.tag(AutoflyMissionsRepository.TAG).d("loadRemoteWaypointMissions: New items to handle: ${allNewLoadedItems.size}")
        repository.eventsManager.provideEvent(AutoflyEvent.MissionListLoaded(allNewLoadedItems.size))

        // Filtering after the event means MissionListLoaded counts SI missions too.
        allNewLoadedItems.removeIf { mission -> mission.isSI }
        // The UI state is updated even when nothing is left to save, with a flag telling whether a
        // next page exists.
        repository.determineAndUpdateNewUiState(nextToken != null)

        if (allNewLoadedItems.isEmpty()) {
            result.element = true
            return@launch

        }

        // The non-SI missions are saved with the same has-more flag.
        repository.saveWaypointMissionsPage(allNewLoadedItems, nextToken != null)
        result.element = true
    }

    job.join()
}
