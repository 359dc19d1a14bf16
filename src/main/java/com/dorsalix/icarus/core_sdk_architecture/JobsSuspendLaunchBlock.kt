/*
 * Reloads jobs from remote unless a fetch already succeeded or force is set, recording the status,
 * then signals updateJobsEvent and stores whether that emit succeeded.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus

import java.util.LinkedHashMap

import kotlin.jvm.internal.Ref

class JobsSuspendLaunchBlock(
    private val result : Ref.ObjectRef<Boolean>,
    private val repository : AutoflyFlightJobsRepository,
    private val force : Boolean,
) {
    suspend fun run() {
        if (repository.jobsDataStatus != CacheDataStatus.CACHED_FETCHING_SUCCEED || force) {
            // Per-job task statuses are dropped before reloading, so none from the old job list
            // remain.
            repository.jobsWithTasksDataStatus = LinkedHashMap()
            // A failure while this status is set makes the exception handler reset it to NOT_CACHED.
            repository.jobsDataStatus = CacheDataStatus.CACHED_AND_FETCHING

            repository.jobsDataStatus = when (repository.loadRemoteJobs()) {
                true -> CacheDataStatus.CACHED_FETCHING_SUCCEED
                false -> CacheDataStatus.CACHED_FETCHING_ERROR
            }
        }

        // This runs whether or not a reload happened, so every call signals listeners.
        result.element = repository.updateJobsEvent.tryEmit(Unit)
    }
}
