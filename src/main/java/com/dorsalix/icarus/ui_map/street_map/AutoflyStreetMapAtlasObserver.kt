package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class AutoflyStreetMapAtlasObserver(
        /** The [LifecycleOwner] who owns current lifecycle */
        private val owner: LifecycleOwner,
        /** This will be the state in which this function automatically starts collecting the [flow] */
        private val minActiveState: Lifecycle.State,
        private val flow: Flow<Pair<String, List<AtlasLayerMapData>>>,
        private val streetMap: AutoflyStreetMap
) {

    suspend operator fun invoke() {
        // Each return to minActiveState starts a fresh collection of the flow.
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors end this collection silently, without crashing the scope.
            flow.catch { }.collect { (droneId, atlasData) ->
                with(streetMap) {
                    // One entry per drone; a later emission replaces that drone's list.
                    displayedAtlasData[droneId] = atlasData
                    // The data is still kept in displayedAtlasData when no manager exists.
                    atlasAnnotationManager?.addAtlasData(atlasData)
                }
            }
        }
    }
}
