/*
 * Looks up one cached flight task by id and hands it back through a Ref that the caller supplies.
 * invoke launches a child coroutine in the given scope, runs the repository call on the IO
 * dispatcher, and joins that coroutine before returning.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightTask
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class GetTaskByIdLauncher(
    private val result: Ref.ObjectRef<FlightTask?>,
    private val manager: AutoflyFlightTasksManager,
    private val taskId: String,
) {
    // Failures are passed to the exception handler and leave result untouched.
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.launch(
            GetTaskByIdExceptionHandler(CoroutineExceptionHandler)
        ) {
            val foundTask = withContext(Dispatchers.IO) {
                manager.flightTasksRepository.getCachedTaskById(taskId)
            }
            // A null lookup result is stored as it is, so a null element can mean that no task
            // matched.
            result.element = foundTask
        }.join()
    }
}
