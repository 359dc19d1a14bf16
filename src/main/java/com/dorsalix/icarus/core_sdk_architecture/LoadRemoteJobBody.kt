/*
 * Fetches one flight job by id and stores it in the shared result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import kotlin.jvm.internal.Ref

internal suspend fun AutoflyFlightJobsRepository.loadRemoteJobBody(
    result: Ref.ObjectRef<FlightJobDTO?>,
    jobId: String,
) {
    result.element = apiInterface.getFlightJobById(jobId)
}
