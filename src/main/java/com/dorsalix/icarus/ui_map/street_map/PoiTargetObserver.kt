/*
 * Mirrors the intelligent-flight point-of-interest target onto the street map while the owner is
 * at least minActiveState. Each state emission yields an optional point and a radius, which update
 * the point annotation and then the radius circle.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.poiActiveRadius
import com.dorsalix.icarus.core_models.local.poiTargetLocation
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyStreetMap.observePoiTarget(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<AutoflyIntelligentFlightState>
) {
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream errors are swallowed
        flow.catch { }
            .collect { state ->
                val point = state.poiTargetLocation?.toPoint()
                val radiusInMeters = state.poiActiveRadius
                // With no target location, null is passed instead of a one-item list.
                poiAnnotationsManager?.updatePoints(
                    points = if (point != null) {
                        listOf(point)
                    } else {
                        null
                    }
                )
                // The circle receives the same possibly null point and the state's radius, even
                // when the target is absent.
                poiAnnotationsManager?.updateCircle(
                    point = point,
                    radiusInMeters = radiusInMeters
                )
            }
    }
}
