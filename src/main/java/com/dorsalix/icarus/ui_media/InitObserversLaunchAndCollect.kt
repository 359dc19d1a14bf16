package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow every time the owner reaches the given lifecycle state.
 */
internal suspend fun MediaFragment.initObserversLaunchAndCollect(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<*>
) {
    // repeatOnLifecycle cancels collection when the owner falls below state and restarts it on
    // return.
    owner.repeatOnLifecycle(state) {
        initObserversCollect(flow)
    }
}
