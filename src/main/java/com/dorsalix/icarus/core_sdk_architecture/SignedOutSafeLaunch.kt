/*
 * Deletes the repository's cached jobs and tasks in a child coroutine and suspends until it
 * finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.signedOutSafeLaunch(repository: AutoflyFlightJobsRepository) {
    val handler = OnSignedOutExceptionHandler()
    launch(handler) { repository.deleteCachedJobsAndTasks() }.join()
}
