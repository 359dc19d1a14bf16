/*
 * Mirrors the user's location onto the map's single-marker manager while the owner is at least the
 * given lifecycle state, restarting collection each time that state is re-entered.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class UserPointObserver(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<AutoflyLocationCoordinate2D?>,
    private val map: AutoflyStreetMap,
) {

    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            flow
                // Upstream errors are ignored
                .catch { }
                .collect { locationCoordinate2D ->
                    map.singleMarkersAnnotationManager?.updateUserPoint(
                        locationCoordinate2D?.let {
                            // Mapbox points take longitude first, so the coordinate's fields are
                            // passed in that order. A null location stays null and is still passed
                            // on to updateUserPoint.
                            Point.fromLngLat(
                                it.longitude,
                                it.latitude,
                            )
                        },
                    )
                }
        }
    }
}
