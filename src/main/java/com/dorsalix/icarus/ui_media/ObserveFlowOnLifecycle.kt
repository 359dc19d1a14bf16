/*
 * Collects a flow only while the owner's lifecycle is at least the given state, and starts a fresh
 * collection each time it returns there.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun observeFlowOnLifecycle(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<Any?>,
    observedFlowCollector: MediaFragment,
) {
    owner.repeatOnLifecycle(state) {
        collectObservedFlow(flow, observedFlowCollector)
    }
}
