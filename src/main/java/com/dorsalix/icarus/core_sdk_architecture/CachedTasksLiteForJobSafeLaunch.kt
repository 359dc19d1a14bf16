/*
 * Loads a job's cached task list into the caller's reference, launching the query with an empty
 * exception handler and suspending on join until it ends.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.cachedTasksLiteForJobSafeLaunch(
    result: Ref.ObjectRef<List<FlightTaskLite>?>,
    repository: AutoflyFlightJobsRepository,
    jobId: String,
): Unit = CoroutineExceptionHandler { _, _ ->
}.let { handler ->
    launch(handler) {
        // If the query throws, result keeps whatever it held before.
        result.element = repository.tasksDb.getJobFlightTasksLite(jobId)
    }
}.join()
