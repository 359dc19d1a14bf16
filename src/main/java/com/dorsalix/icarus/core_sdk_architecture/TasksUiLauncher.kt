/*
 * Loads the task UI items into a Ref that the caller supplies. The work runs in a child coroutine
 * of the given scope, with the load itself on the IO dispatcher.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class TasksUiLauncher(
    private val result: Ref.ObjectRef<List<FlightTaskUIWrapper>?>,
    private val manager: AutoflyFlightTasksManager,
) {
    // Failures are logged by the exception handler and leave result untouched.
    suspend operator fun invoke(scope: CoroutineScope) {
        // The trailing join suspends invoke until the launched coroutine finishes, so the caller
        // can read result.element as soon as invoke returns.
        scope.launch(
            TasksUiExceptionHandler(CoroutineExceptionHandler)
        ) {
            result.element = withContext(Dispatchers.IO) { manager.loadTasksUIItems() }
        }.join()
    }
}
