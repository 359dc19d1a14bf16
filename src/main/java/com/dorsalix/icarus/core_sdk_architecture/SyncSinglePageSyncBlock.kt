package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_database.entities.MediaMetadataEntity
import kotlin.jvm.internal.Ref

/**
 * Uploads [toSync] to the server and marks [result] as successful once the call returns.
 */
suspend fun syncSinglePageUploadBlock(
    result: Ref.ObjectRef<Any?>,
    manager: AutoflyMediaMetadataSyncManager,
    toSync: List<MediaMetadataEntity>
) {
    manager.apiUseCase.syncMetadata(toSync)
    // Set only after syncMetadata returns; if it throws, result keeps its previous value.
    result.element = true
}
