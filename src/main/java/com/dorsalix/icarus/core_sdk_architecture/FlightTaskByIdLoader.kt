/*
 * Loads one flight task by id through a coroutine launched in the given scope. It joins the
 * coroutine before returning the stored value, which stays null if the load throws.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AutoflyFlightTasksRepository.loadFlightTaskById(
  scope: CoroutineScope,
  id: String
): Any? {
  var result: Any? = null
  scope.launch(CachedTaskByIdExceptionHandler(CoroutineExceptionHandler.Key)) {
    result = flightTasksUseCase.getFlightTaskById(id)
  }.join()
  return result
}
