/*
 * Runs the metadata lookup in a child coroutine whose handler nulls the shared result on failure,
 * and suspends until that job has finished.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches [lookupMetadata] and suspends until it completes. */
internal suspend fun CoroutineScope.launchMetadataLookup(
    result: Ref.ObjectRef<AutoflyMediaMetadata?>,
    i: Int,
    manager: AutoflyUploadMediaManager,
    fileName: String?,
    fileIndex: Int?,
    createdAt: Long?,
) {
    val job = launch(MetadataLaunchExceptionHandler(result, i)) {
        lookupMetadata(result, manager, fileName, fileIndex, createdAt)
    }
    // The caller then reads result, which the lookup writes as its last step.
    job.join()
}
