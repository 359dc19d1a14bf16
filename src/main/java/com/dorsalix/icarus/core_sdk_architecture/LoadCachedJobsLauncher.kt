/*
 * Starts the cached-jobs body as a child coroutine with its own exception handler and suspends
 * until it completes, so result is read only afterwards.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.loadCachedJobsLauncher(
        result: Ref.ObjectRef<Any?>,
        repository: AutoflyFlightJobsRepository
    ) {
        val job = launch(LoadCachedJobsExceptionHandler(CoroutineExceptionHandler)) { loadCachedJobsBody(result, repository) }
        job.join()
    }
