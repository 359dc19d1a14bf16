package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** @suppress */
internal suspend fun AutoflyFlightTasksRepository.clearTasksOnSignedOut(scope: CoroutineScope) {
    // The fetch time and cache status are reset before the emit, so observers see NOT_CACHED.
    // tryEmit never suspends. Stored tasks are deleted last.
    val job = scope.launch(CoroutineExceptionHandler { _, _ -> }) {
        fetchTimeManager.clearFetchTime("tasks_fetch_timestamp")
        tasksDataStatus = CacheDataStatus.NOT_CACHED
        updateTasksEvent.tryEmit(value = Unit)
        flightTasksUseCase.deleteFlightTasks()
    }
    job.join()
}
