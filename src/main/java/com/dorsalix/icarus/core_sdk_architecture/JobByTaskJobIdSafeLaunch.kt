/*
 * Runs JobByTaskJobIdLookup in a coroutine on the given scope with a failure-dropping handler and
 * waits, so result is filled once invoke returns.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JobByTaskJobIdSafeLaunch(private val result: Ref.ObjectRef<Any?>, private val repository: AutoflyFlightJobsRepository, private val jobId: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.launch(JobByTaskJobIdExceptionHandler(CoroutineExceptionHandler)) {
            with(JobByTaskJobIdLookup(result, repository, jobId)) {
                // this() calls the lookup's invoke operator.
                this()
            }
        }
        job.join()
    }
}
