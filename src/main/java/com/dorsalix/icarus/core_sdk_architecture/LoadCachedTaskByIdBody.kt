/*
 * Looks up one cached flight task by taskId and stores whatever the tasks store returns in the
 * result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadCachedTaskByIdBody(
        result: Ref.ObjectRef<Any?>,
        repository: AutoflyFlightJobsRepository,
        taskId: String
    ) {
        result.element = repository.tasksDb.getFlightTaskById(taskId)
    }
