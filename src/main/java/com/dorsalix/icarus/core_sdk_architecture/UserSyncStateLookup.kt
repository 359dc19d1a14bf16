/*
 * Writes into the shared reference the sync state that matches the cached user's id and active
 * team, or null when any of these is missing or nothing matches.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.local.MetadataSyncState
import kotlin.jvm.internal.Ref

internal suspend fun findUserSyncState(
    result: Ref.ObjectRef<MetadataSyncState?>,
    manager: AutoflyMediaMetadataSyncManager
) {
    val user = manager.dataStoreRepository.cachedUser()
    val userId = user?.id
    val teamId = user?.activeTeamAndCompany?.teamId
    if (user == null || userId == null || teamId == null) {
        result.element = null
        return
    }
    val userSyncStateList = manager.syncStates()
    // A null list yields null, and duplicate matches resolve to the first one.
    result.element = userSyncStateList?.firstOrNull { it.userId == userId && it.teamId == teamId }
}
