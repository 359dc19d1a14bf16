/*
 * Runs InvalidateDbLaunchBody in a child coroutine of the given scope, with a failure-dropping
 * handler, and suspends until that coroutine ends.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InvalidateDbSafeLaunch(private val repository: AutoflyFlightJobsRepository, private val jobId: String, private val fetchedIds: List<String>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.launch(InvalidateDbExceptionHandler(CoroutineExceptionHandler)) {
            with(InvalidateDbLaunchBody(repository, jobId, fetchedIds)) {
                this()
            }
        }
        // join returns on completion without rethrowing the coroutine's failure.
        job.join()
    }
}
