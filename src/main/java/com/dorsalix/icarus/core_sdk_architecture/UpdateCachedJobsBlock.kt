package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

suspend fun updateCachedJobsBlock(
    result: Ref.ObjectRef<Unit>,
    repository: AutoflyFlightJobsRepository,
    jobs: List<AutoflyFlightJob>
) {
    // Old jobs are deleted first; result is set only if both steps succeed.
    repository.jobsDb.deleteJobs()
    repository.jobsDb.saveJobs(jobs)
    result.element = Unit
}
