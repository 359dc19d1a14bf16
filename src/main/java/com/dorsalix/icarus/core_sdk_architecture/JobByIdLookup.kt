/*
 * Loads the job for jobId from jobsDb and stores it in the shared result reference.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

class JobByIdLookup(private val result: Ref.ObjectRef<Any?>, private val repository: AutoflyFlightJobsRepository, private val jobId: String) {
    suspend operator fun invoke() {
        result.element = repository.jobsDb.getJob(jobId)
    }
}
