package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus

internal suspend fun AutoflyFlightJobsRepository.deleteCachedJobsAndTasks() {
    // Fetch time, status, stored jobs and tasks are cleared before listeners are told, so they
    // reload an empty list.
    fetchTimeManager.clearFetchTime("jobs_fetch_timestamp")
    jobsDataStatus = CacheDataStatus.NOT_CACHED
    jobsWithTasksDataStatus = LinkedHashMap()
    jobsDb.deleteJobs()
    tasksDb.deleteFlightTasks()
    updateJobsEvent.tryEmit(Unit)
}
