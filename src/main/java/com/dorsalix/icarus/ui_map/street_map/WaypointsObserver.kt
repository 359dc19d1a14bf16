/*
 * Redraws waypoint annotations whenever the given Int flow emits, while the owner is at least
 * minActiveState; the emitted value is ignored and only triggers the redraw.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyStreetMap.observeWaypoints(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<Int>
) {
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream errors are swallowed; each emission redraws the current waypoints
        flow.catch { }
            .collect {
                // Reads waypointsFlow.value at this moment, so changes to it between emissions
                // appear only on the next emission.
                waypointAnnotationManager?.updateWaypoints(manager.waypointsFlow.value)
            }
    }
}
