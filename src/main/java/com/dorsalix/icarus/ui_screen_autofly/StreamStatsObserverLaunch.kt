package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.StreamStats
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects stream stats while the owner's lifecycle is at least [state].
 */
internal suspend fun StreamStatsObserverLaunch(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<StreamStats>, fragment: BaseAutoflyFragment<*>) {
    owner.repeatOnLifecycle(state) {
        // Upstream errors are swallowed, so collection just ends until the lifecycle re-enters
        // state. A null selector silently drops that update.
        flow.catch { }.collect { stats ->
            // Forward every stats update to the remote access selector
            fragment.remoteAccessSelector?.updateStreamStats(stats)
        }
    }
}
