/*
 * Keeps the street map's atlas layers in step with a flow of removed layer names while the owner
 * is at least minActiveState. Each emitted list is first dropped from displayedAtlasData, then
 * passed to the atlas annotation manager, when one exists.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyStreetMap.observeAtlasRemovals(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<List<String>>
) {
    // After an upstream error, collection ends until the lifecycle next re-enters minActiveState
    // and restarts this block.
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream errors are swallowed
        flow.catch { }
            .collect { removedLayers ->
                removedLayers.forEach { atlasLayer -> displayedAtlasData.remove(atlasLayer) }
                atlasAnnotationManager?.removeAtlasLayers(removedLayers)
            }
    }
}
