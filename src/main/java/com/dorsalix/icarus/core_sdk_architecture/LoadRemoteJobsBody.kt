/*
 * Fetches the assigned jobs, caches them, marks each job's tasks as cached and fetching, records
 * the fetch time, and only then reports success.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import kotlin.jvm.internal.Ref

internal suspend fun AutoflyFlightJobsRepository.loadRemoteJobsBody(
    result: Ref.ObjectRef<Boolean>,
) {
    // A null response is treated as an empty list.
    val jobs = apiInterface.getAssignedJobs() ?: listOf()
    // Save jobs in cache while their tasks cache status also as CACHED_AND_FETCHING
    updateCachedJobs(jobs)
    val jobsWithCacheStatus = jobs.associate { it.id to CacheDataStatus.CACHED_AND_FETCHING }

    jobsWithTasksDataStatus = jobsWithCacheStatus.toMutableMap()
    fetchTimeManager.updateFetchTime("jobs_fetch_timestamp")
    result.element = true
}
