/*
 * Calls the job-library endpoint to attach the created folder's id to the job, and marks success
 * in the shared result.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import com.dorsalix.icarus.core_models.rest.LibraryItemIdBody
import kotlin.jvm.internal.Ref

/** Links the [response]'s folder to [jobId] via `jobLibraryItemId`. */
internal suspend fun linkJobFolder(
    result: Ref.ObjectRef<Unit?>,
    manager: AutoflyUploadMediaManager,
    jobId: String,
    response: CreateFolderResponse,
) {
    manager.apiInterface.jobLibraryItemId(jobId, LibraryItemIdBody(response.id))
    // This line is reached only if the call above returns without throwing.
    result.element = Unit
}
