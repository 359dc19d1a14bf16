package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.flow.Flow

/**
 * Lifecycle aware stream trigger for AutoflyMapWaypoint.
 *
 * Collection restarts each time the owner reaches the given state.
 */
internal class AutoflyMapWaypointLifecycleCollect(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<List<WaypointAnnotationModel>>,
    private val map: AutoflyMap
) {
    /**
     * Each entry into the state starts a fresh collection; dropping below it cancels that
     * collection.
     */
    suspend operator fun invoke() = owner.repeatOnLifecycle(state) {
        // A completed flow leaves waypoints unchanged until the next restart.
        AutoflyMapWaypointCollect(flow, map).invoke(this)
    }
}
