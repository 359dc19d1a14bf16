/*
 * Replaces the stored sync state for one user and team pair and saves the whole list as JSON under
 * a single key.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.MetadataSyncState

suspend fun updateSyncStateSafeLaunchBody(
    manager: AutoflyMediaMetadataSyncManager, 
    syncState: MetadataSyncState
) {
    // A null result from syncStates starts an empty list.
    val current: MutableList<MetadataSyncState> = manager.syncStates()?.toMutableList() ?: mutableListOf()
                // Removing every match before the add leaves exactly one entry for this user and
                // team, and it goes last.
                current.removeAll(UpdatedStatesFilter(syncState))
                current.add(syncState)
                manager.dataStoreRepository.setString("metadata_sync_states", manager.gson
                .toJson(current))
}
