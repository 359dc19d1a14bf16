/*
 * Saves tasks through flightTasksUseCase in a coroutine launched on scope with an exception
 * handler that discards errors, then suspends until the save finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightTask
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** @suppress */
internal suspend fun AutoflyFlightTasksRepository.saveCachedTasksSafely(
    scope: CoroutineScope,
    tasks: List<FlightTask>
) {
    val cacheDataJob = scope.launch(CoroutineExceptionHandler { _, _ -> }) {
        flightTasksUseCase.saveFlightTasks(tasks)
    }
    cacheDataJob.join()
}
