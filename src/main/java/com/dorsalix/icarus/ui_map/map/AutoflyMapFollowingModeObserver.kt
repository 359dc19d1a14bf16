/*
 * Hands the flow to the map's following-mode manager for collection only while the owner is at
 * least in the given lifecycle state.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun AutoflyMapObserver(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<Any?>, map: AutoflyMap) {
    // Suspends the caller until the owner is destroyed, restarting the block each time the state
    // is re-entered.
    owner.repeatOnLifecycle(state) {
        map.mapFollowingModeManager.observerCollector(flow)
    }
}
