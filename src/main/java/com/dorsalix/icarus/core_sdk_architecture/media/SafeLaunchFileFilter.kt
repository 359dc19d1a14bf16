/*
 * Fills the shared result with the files that the database reports as not yet synced, using batch
 * mode.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class SafeLaunchFileFilter(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyUploadMediaManager,
    private val files: List<MediaFile>
) {
    suspend fun invoke(scope: CoroutineScope) {
        // The result is written only if the filter returns; if it throws, the earlier value stays
        // in place.
        result.element = manager.dbManager.filterNotSyncedFiles(files = files, isBatchMode = true)
    }
}
