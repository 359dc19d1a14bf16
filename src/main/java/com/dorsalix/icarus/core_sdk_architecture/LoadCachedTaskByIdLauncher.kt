/*
 * Starts the task lookup for taskId as a child coroutine with its own exception handler and waits
 * on join; if the lookup throws, result keeps its earlier value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.loadCachedTaskByIdLauncher(
        result: Ref.ObjectRef<Any?>,
        repository: AutoflyFlightJobsRepository,
        taskId: String
    ) {
        val job = launch(LoadCachedTaskByIdExceptionHandler(CoroutineExceptionHandler)) { loadCachedTaskByIdBody(result, repository, taskId) }
        job.join()
    }
