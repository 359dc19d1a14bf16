/*
 * Loads the lite flight tasks assigned to the cached user into a shared reference from a launched
 * coroutine that is joined before returning. The launch carries a handler whose handleException
 * does nothing. The body writes null when there is no cached user id, and otherwise writes the use
 * case's list narrowed to tasks whose assignedId equals that id.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.loadCachedTasksLiteSafeLaunch(result: Ref.ObjectRef<List<FlightTaskLite>?>, repository: AutoflyFlightTasksRepository) = launch(LoadCachedTasksLiteHandler(CoroutineExceptionHandler)) { loadCachedTasksLiteBody(result, repository) }.join()

// Swallows any failure so the caller just sees an unset result.
internal class LoadCachedTasksLiteHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}

internal suspend fun loadCachedTasksLiteBody(result: Ref.ObjectRef<List<FlightTaskLite>?>, repository: AutoflyFlightTasksRepository) {
    val userId = repository.dataStoreRepository.cachedUser()?.id
    // A missing user or a missing id both end here, with result explicitly set to null.
    if (userId == null) {
        result.element = null
        return
    }
    // With assignedIds u1, u2, u1 and user u1, two tasks remain.
    result.element = repository.flightTasksUseCase.getAssignedFlightTasksLite(userId)
        .toMutableList()
        .filter { it.assignedId == userId }
}
