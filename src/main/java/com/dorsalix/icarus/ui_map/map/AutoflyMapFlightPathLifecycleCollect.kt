package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import kotlinx.coroutines.flow.Flow

/**
 * Lifecycle aware stream trigger for AutoflyMapFlightPath.
 *
 * Collection restarts each time the owner reaches the given state.
 */
internal class AutoflyMapFlightPathLifecycleCollect(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<FlightPathAnnotationModel>,
    private val map: AutoflyMap
) {
    /**
     * Each entry into the state starts a fresh collection; dropping below it cancels that
     * collection.
     */
    suspend operator fun invoke() = owner.repeatOnLifecycle(state) {
        // A completed flow leaves the path unchanged until the next restart.
        AutoflyMapFlightPathCollect(flow, map).invoke(this)
    }
}
