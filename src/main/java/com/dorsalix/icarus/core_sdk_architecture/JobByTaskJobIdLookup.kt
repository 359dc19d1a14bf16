/*
 * Queries jobsDb.getJobByTaskJobId with jobId and writes the returned value into the shared result
 * reference.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

class JobByTaskJobIdLookup(private val result: Ref.ObjectRef<Any?>, private val repository: AutoflyFlightJobsRepository, private val jobId: String) {
    suspend operator fun invoke() {
        result.element = repository.jobsDb.getJobByTaskJobId(jobId)
    }
}
