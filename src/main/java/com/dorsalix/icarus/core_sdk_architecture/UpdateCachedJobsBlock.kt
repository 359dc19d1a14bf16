/*
 * Replaces the repository's cached jobs with the given list, deleting before saving, then sets
 * result to Unit.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import kotlin.jvm.internal.Ref

suspend fun updateCachedJobsBlock(
    result: Ref.ObjectRef<Unit>,
    repository: AutoflyFlightJobsRepository,
    jobs: List<FlightJobDTO>
) {
    repository.jobsDb.deleteJobs()
    repository.jobsDb.saveJobs(jobs)
    result.element = Unit
}
