/*
 * Coroutine block that records a sync timestamp for the cached user. It logs the time, then builds
 * a MetadataSyncState from the time, the user's id and the active team id, and passes it to the
 * manager.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.local.MetadataSyncState
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class SaveLastSyncedTimeBlock(
    private val time: Long,
    private val manager: AutoflyMediaMetadataSyncManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Timber.tag("MetadataSyncManager").d("saveLastSyncedTime: ${DateUtil.dateFormattedDebug(time)}")

        // With no cached user nothing happens; a null id or team id returns from invoke before
        // updateSyncState runs, so no partial state is stored.
        manager.dataStoreRepository.cachedUser()?.let {
            manager.updateSyncState(
                MetadataSyncState(
                    time,
                    it.id ?: return,
                    it.activeTeamAndCompany?.teamId ?: return
                )
            )
        }
    }
}
