/*
 * Runs sync-visibility collection only while the owner is at least in the given state. Each time
 * the owner re-enters that state, the flow is collected afresh.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun observeSyncOnLifecycle(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<Boolean>,
    syncVisibilityCollector: MediaFragment,
) {
    owner.repeatOnLifecycle(state) {
        collectSyncVisibility(flow, syncVisibilityCollector)
    }
}
