/*
 * Runs the single-job fetch in a supervised child coroutine and waits for it, so a failed request
 * does not propagate.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun AutoflyFlightJobsRepository.launchLoadRemoteJob(
    result: Ref.ObjectRef<FlightJobDTO?>,
    jobId: String,
) {
    supervisorScope {
        val job = launch(LoadRemoteJobExceptionHandler) {
            loadRemoteJobBody(result, jobId)
        }
        // If the fetch failed, result.element keeps whatever it held before.
        job.join()
    }
}
