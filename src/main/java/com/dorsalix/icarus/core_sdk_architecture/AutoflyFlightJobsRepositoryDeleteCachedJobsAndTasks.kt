package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus

internal suspend fun AutoflyFlightJobsRepository.deleteCachedJobsAndTasks() {
    // Fetch time, status and listeners are reset before the stored jobs and tasks are deleted.
    fetchTimeManager.clearFetchTime("jobs_fetch_timestamp")
    jobsDataStatus = CacheDataStatus.NOT_CACHED
    jobsWithTasksDataStatus = LinkedHashMap()
    updateJobsEvent.tryEmit(Unit)
    jobsDb.deleteJobs()
    tasksDb.deleteFlightTasks()
}
