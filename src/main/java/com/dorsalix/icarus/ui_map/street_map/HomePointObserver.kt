/*
 * Pushes each home point from the flow onto the map's single-marker manager while the owner is at
 * least the given lifecycle state. Collection is cancelled below that state and restarted when the
 * state returns.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.HomePointModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class HomePointObserver(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<HomePointModel>,
    private val map: AutoflyStreetMap,
) {

    /**
     * Suspends until the owner is destroyed.
     */
    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            flow
                // Upstream errors are ignored
                .catch { }
                .collect { homePoint ->
                    map.singleMarkersAnnotationManager?.updateHomePoint(homePoint)
                }
        }
    }
}
