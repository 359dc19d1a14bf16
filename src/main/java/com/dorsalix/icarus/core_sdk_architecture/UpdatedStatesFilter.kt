/*
 * Predicate for removeAll in updateSyncStateSafeLaunchBody. It is true when a state has the same
 * user id and team id as the given one.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.MetadataSyncState

internal class UpdatedStatesFilter(private val syncState: MetadataSyncState) : Function1<MetadataSyncState, Boolean> {

    override fun invoke(state: MetadataSyncState): Boolean =
        state.userId == syncState.userId && state.teamId == syncState.teamId
}
