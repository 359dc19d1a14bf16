/*
 * Loads the cached job list unchanged into the shared result holder, where the launcher's caller
 * reads it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadCachedJobsBody(
        result: Ref.ObjectRef<Any?>,
        repository: AutoflyFlightJobsRepository
    ) {
        result.element = repository.jobsDb.getJobs()
    }
