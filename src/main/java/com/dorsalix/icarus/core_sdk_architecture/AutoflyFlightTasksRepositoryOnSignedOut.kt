package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** @suppress */
internal suspend fun AutoflyFlightTasksRepository.clearTasksOnSignedOut(scope: CoroutineScope) {
    // The fetch time, cache status and stored tasks are cleared before the emit, so observers
    // see NOT_CACHED and reload an empty list. tryEmit never suspends.
    val job = scope.launch(CoroutineExceptionHandler { _, _ -> }) {
        fetchTimeManager.clearFetchTime("tasks_fetch_timestamp")
        tasksDataStatus = CacheDataStatus.NOT_CACHED
        flightTasksUseCase.deleteFlightTasks()
        updateTasksEvent.tryEmit(value = Unit)
    }
    job.join()
}
