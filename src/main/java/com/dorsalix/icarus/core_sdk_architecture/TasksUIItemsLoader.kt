/*
 * Builds the sorted list of UI items for cached lite tasks: tasks come from the selected job or
 * from all cached tasks, are ordered by the UI state's sort type, then wrapped with unit system,
 * cached user id and geofencing availability.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.toUIWrapperList
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper

internal suspend fun AutoflyFlightTasksManager.loadTasksUIItems(): List<FlightTaskUIWrapper> {

    // With a selected job only that job's tasks are shown; an unknown job yields no tasks.
    val taskList = if (missionUIManager.uiState.selectedJobId != null) {
        // The selected id is resolved to a job first, and that job's jobId is used for the cached
        // task lookup.
        missionUIManager.uiState.selectedJobId
            ?.let { flightJobsRepository.jobById(it) }
            ?.jobId
            ?.let { flightJobsRepository.loadCachedTasksLiteForJob(it) } ?: listOf()
    } else {
        flightTasksRepository.loadCachedTasksLite()
    } ?: listOf()
    // Each sort type picks a comparator; SUGGESTED hands the ordering to the use case instead.
    val sortedTasks = when (missionUIManager.uiState.sortType) {
        MissionSortType.DATE_DEST -> taskList.sortedWith(ByUpdatedAtDescending())
        MissionSortType.DATE_ASC -> taskList.sortedWith(ByUpdatedAtAscending())
        MissionSortType.NAME_DEST -> taskList.sortedWith(ByTitleDescending())
        MissionSortType.NAME_ASC -> taskList.sortedWith(ByTitleAscending())
        MissionSortType.SUGGESTED -> suggestedMissionsSortUseCase.sortTasks(taskList)
    }

    // The user id is null when no user is cached.
    return sortedTasks.toUIWrapperList(
        context,
        userConfigManager.isMetricSystem,
        dataStoreRepository.cachedUser()?.id,
        userConfigManager.geofencingFeatureAvailable
    )
}
