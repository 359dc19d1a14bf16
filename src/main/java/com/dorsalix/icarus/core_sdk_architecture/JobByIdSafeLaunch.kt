/*
 * Runs JobByIdLookup in a coroutine on the given scope and waits for it, so result holds the
 * loaded job once invoke returns.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JobByIdSafeLaunch(private val result: Ref.ObjectRef<Any?>, private val repository: AutoflyFlightJobsRepository, private val jobId: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.launch(JobByIdExceptionHandler(CoroutineExceptionHandler)) {
            with(JobByIdLookup(result, repository, jobId)) {
                this()
            }
        }
        // A failed lookup leaves result unchanged, and join does not rethrow its failure.
        job.join()
    }
}
