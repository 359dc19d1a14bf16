/*
 * Binds AutoflyMap to three flows, collecting each in the owner's lifecycleScope while the
 * lifecycle is at least the given state, and passes every emission to camera zoom, the
 * single-marker manager or the waypoint manager.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

internal fun AutoflyMap.observeCurrentCameraZoom(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<Unit>
) {
    lifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle cancels collection when the lifecycle drops below state and starts a
        // fresh collect when it returns, so the flow is subscribed again on each return.
        lifecycleOwner.repeatOnLifecycle(state) {
            // An upstream error silently ends this collection until repeatOnLifecycle restarts it.
            flow
                .catch {
                    // errors are ignored
                }
                .collect {
                    // The Unit emission only signals that the zoom should be refreshed.
                    updateCurrentCameraZoom()
                }
        }
    }
}

internal fun AutoflyMap.observeSuggestedMissionStart(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<WaypointAnnotationModel>
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(state) {
            flow
                .catch {
                    // errors are ignored
                }
                .collect { waypointMarkerModel ->
                    singleMarkersAnnotationManager?.updateSuggestedMissionStartCoordinate(
                        pointModel = waypointMarkerModel
                    )
                }
        }
    }
}

internal fun AutoflyMap.observeWaypoints(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<Int>
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(state) {
            flow
                .catch {
                    // errors are ignored
                }
                .collect {
                    // The emitted Int is ignored, the points come from viewModel, and nothing
                    // happens while the manager is null.
                    waypointAnnotationManager?.updateWaypoints(viewModel.waypointPoints)
                }
        }
    }
}
