/*
 * Fetches one flight task by id through apiInterface and returns it, or null when the request
 * returns null or throws.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightTask
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch

internal suspend fun AutoflyFlightJobsRepository.loadTaskById(
    taskId: String
): FlightTask? {
    var result: FlightTask? = null
    supervisorScope {
        val loadRemoteJobsCoroutine = launch(
            CoroutineExceptionHandler { _, _ ->
                // Empty
            }
        ) {
            val singleTask = apiInterface.getFlightTaskById(
                taskId = taskId
            )

            result = singleTask
        }
        // The join keeps the return from running before the request ends, and the empty handler
        // absorbs a thrown exception, so result stays null.
        loadRemoteJobsCoroutine.join()
    }
    return result
}
