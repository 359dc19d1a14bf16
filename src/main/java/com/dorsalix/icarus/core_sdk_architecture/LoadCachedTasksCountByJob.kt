/*
 * Reads the cached task counts per job through a coroutine launched in the given scope. It joins
 * the coroutine before returning the stored value, which stays null if the read throws.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AutoflyFlightTasksRepository.loadCachedTasksCountByJob(
  scope: CoroutineScope
): Any? {
  var result: Any? = null
  scope.launch(LoadCachedTasksCountByJobExceptionHandler(CoroutineExceptionHandler.Key)) {
    result = flightTasksUseCase.getTaskCountsByJobs()
  }.join()
  return result
}
