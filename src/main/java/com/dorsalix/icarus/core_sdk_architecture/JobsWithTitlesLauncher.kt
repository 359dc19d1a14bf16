/*
 * Starts the job-title body in a child coroutine that carries its own exception handler, then
 * waits for it to finish.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.jobsWithTitlesLauncher(
        result: Ref.ObjectRef<Any?>,
        repository: AutoflyFlightJobsRepository
    ) {
        val job = launch(JobsWithTitlesExceptionHandler(CoroutineExceptionHandler)) { jobsWithTitlesBody(result, repository) }
        // Without this join, the caller could read result before the body assigns it; if the body
        // throws, result keeps its earlier value.
        job.join()
    }
