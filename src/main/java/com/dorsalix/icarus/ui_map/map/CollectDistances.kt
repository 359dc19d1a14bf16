/*
 * Feeds distance lists from a flow to this map's DistancesCollector, but only while the owner
 * stays at least in minActiveState.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.DistanceModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend inline fun AutoflyMap.collectDistances(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<List<DistanceModel>>,
) {
    // This call suspends until the owner is destroyed, and each restart builds a fresh collector.
    owner.repeatOnLifecycle(minActiveState) {
        flow
            .catch { }
            .collect(DistancesCollector(this, this@collectDistances))
    }
}
