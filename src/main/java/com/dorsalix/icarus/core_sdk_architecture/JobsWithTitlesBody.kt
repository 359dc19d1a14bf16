/*
 * Publishes a map from job id to title, built from the cached jobs, into the shared result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.jobsWithTitlesBody(result: Ref.ObjectRef<Any?>, repository: AutoflyFlightJobsRepository) {
        val jobs = repository.jobsDb.getJobs()
        // The map keeps the list's order, and a repeated id keeps its last title.
        result.element = jobs.associateTo(LinkedHashMap()) { it.jobId to it.title }
    }
