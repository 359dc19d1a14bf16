/*
 * Runs the assigned-jobs load in a supervised child coroutine and waits; if it throws, result is
 * never set to true.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun AutoflyFlightJobsRepository.launchLoadRemoteJobs(result: Ref.ObjectRef<Boolean>) {
    supervisorScope {
        val job = launch(LoadRemoteJobsExceptionHandler) {
            loadRemoteJobsBody(result)
        }
        job.join()
    }
}
