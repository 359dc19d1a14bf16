package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AutoflyFlightTasksRepository.invalidateDb(
  scope: CoroutineScope,
  freshTasks: List<String>
) = scope.launch(InvalidateDbExceptionHandler(CoroutineExceptionHandler.Key)) {
  // Without a cached user or user id, nothing is deleted.
  val user = dataStoreRepository.cachedUser() ?: return@launch
  val userId = user.id ?: return@launch

  val cachedTaskIds = flightTasksUseCase.getAssignedFlightTasksIdsByUser(userId)
  // Compute difference between cached and fetched task results and call the
  // flight tasks use case delete function to sync local DB.
  val toDelete = cachedTaskIds.filterNot { freshTasks.contains(it) }

  // Cached a, b, c with fresh b deletes a and c; an empty freshTasks deletes all cached ones.
  flightTasksUseCase.deleteTasksByIds(toDelete)
}.join()
