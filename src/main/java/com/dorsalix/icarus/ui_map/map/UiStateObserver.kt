/*
 * Feeds UI state emissions to the map through a UiStateCollector, and only while the owner's
 * lifecycle is at or above the given state.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class UiStateObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AutoflyUIState>,
    private val map: AutoflyMap,
) {
    /**
     * Returns only once the owner is destroyed; below the state, collection is cancelled and later
     * restarted from the flow's start.
     */
    suspend fun observe(): Unit =
        owner.repeatOnLifecycle(
            state = state,
            block = {
                flow
                    // Errors from the flow are ignored
                    .catch {  }
                    .collect(UiStateCollector(this, map))
            }
        )
}
