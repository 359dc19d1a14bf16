/*
 * Forwards each wind turbine point, including null, to the map's single-marker manager while the
 * owner is at least the given lifecycle state.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class WindTurbinePointObserver(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Point?>,
    private val map: AutoflyStreetMap,
) {

    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            // After an upstream error the flow just completes, so updates pause until the state is
            // re-entered.
            flow
                // Upstream errors are ignored
                .catch { }
                .collect { point ->
                    map.singleMarkersAnnotationManager?.updateWindTurbinePoint(point)
                }
        }
    }
}
