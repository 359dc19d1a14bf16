package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun AutoflyFlightJobsRepository.launchLoadJobs(
    result: Ref.ObjectRef<List<FlightJobDTO>?>,
    force: Boolean,
) {
    coroutineScope {
        val job = launch(LoadJobsSuspendExceptionHandler) {
            loadJobsBody(result, force)
        }
        // Waits for the body, so result holds its assignment before this function returns.
        job.join()
    }
}
