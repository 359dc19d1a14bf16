package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.MetadataSyncState
import kotlin.jvm.internal.Ref

/**
 * Reads the persisted sync states JSON and stores the parsed list in [result], or null if nothing is stored.
 */
suspend fun loadSyncStatesBlock(
    result: Ref.ObjectRef<Any?>,
    manager: AutoflyMediaMetadataSyncManager
) {
    val json = manager.dataStoreRepository.getString("metadata_sync_states")
    // A missing key stores null; malformed JSON makes Gson throw, so result is not assigned.
    result.element = json?.let {
        manager.gson.fromJson<List<MetadataSyncState>>(it, SyncStatesTypeToken().type)
    }
}
