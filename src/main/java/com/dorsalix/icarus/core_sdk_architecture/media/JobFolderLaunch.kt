/*
 * Runs the folder-link step in a child coroutine whose exception handler clears the shared result,
 * then suspends the caller until that child finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches [linkJobFolder] and suspends until it completes. */
internal suspend fun CoroutineScope.launchJobFolderLink(
    result: Ref.ObjectRef<Unit?>,
    i: Int,
    manager: AutoflyUploadMediaManager,
    jobId: String,
    response: CreateFolderResponse,
) {
    val job = launch(JobFolderLaunchExceptionHandler(result, i)) {
        linkJobFolder(result, manager, jobId, response)
    }
    // The caller reads result only after this returns.
    job.join()
}
