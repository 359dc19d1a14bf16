/*
 * Runs the jobs load in a child coroutine under a supervisor scope, so its failure goes to the
 * silent handler.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun AutoflyFlightJobsRepository.launchLoadJobs(
    result: Ref.ObjectRef<Boolean>,
    force: Boolean,
) {
    supervisorScope {
        val job = launch(LoadJobsSuspendExceptionHandler) {
            JobsSuspendLaunchBlock(result, this@launchLoadJobs, force).run()
        }
        // join waits for the child to finish, whether it completes or fails.
        job.join()
    }
}
