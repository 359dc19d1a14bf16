/*
 * Ties session collection to the lifecycle: repeatOnLifecycle starts collectSessions when the
 * owner reaches the state and cancels it when the owner drops below. It suspends until the owner
 * is destroyed.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import kotlinx.coroutines.flow.Flow

internal suspend fun observeSessionsOnLifecycle(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<List<SessionItemModel>>,
    sessionsCollector: MediaFragment,
) {
    owner.repeatOnLifecycle(state) {
        collectSessions(flow, sessionsCollector)
    }
}
