package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_database.entities.MediaMetadataEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the upload in a child coroutine whose failures are swallowed, then waits for it.
 */
suspend fun syncSinglePageUploadSafe(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    manager: AutoflyMediaMetadataSyncManager,
    toSync: List<MediaMetadataEntity>
) {
    val job = scope.launch(SyncSinglePageHandler(CoroutineExceptionHandler)) {
        syncSinglePageUploadBlock(result, manager, toSync)
    }

    // Waiting here means result is either true or unchanged by the time the caller reads it.
    job.join()
}
