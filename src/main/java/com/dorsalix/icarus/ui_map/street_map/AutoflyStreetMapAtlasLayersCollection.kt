package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal class AutoflyStreetMapAtlasLayersCollection(
        /** The [LifecycleOwner] who owns current lifecycle */
        private val owner: LifecycleOwner,
        /** This will be the state in which this function automatically starts collecting the [flow] */
        private val minActiveState: Lifecycle.State,
        private val flow: Flow<*>,
        private val streetMap: AutoflyStreetMap
) {

    suspend operator fun invoke() {
        // Invoke suspends until the owner is destroyed; the block is cancelled when the lifecycle
        // drops below minActiveState and restarts on return.
        owner.repeatOnLifecycle(minActiveState) {
            // Both receivers are needed for collectAtlasLayers to resolve.
            with(flow) {
                with(streetMap) {
                    collectAtlasLayers()
                }
            }
        }
    }
}
