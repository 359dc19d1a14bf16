/*
 * Pushes intelligent flight states into this map while the owner is at least in minActiveState,
 * and IntelligentFlightStateCollector hands each state to updatePoi.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend inline fun AutoflyMap.collectIntelligentFlightState(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<AutoflyIntelligentFlightState>,
) {
    // Collection is cancelled when the state drops below minActiveState and is relaunched on
    // return with a new collector.
    owner.repeatOnLifecycle(minActiveState) {
        flow
            .catch { }
            .collect(IntelligentFlightStateCollector(this, this@collectIntelligentFlightState))
    }
}
