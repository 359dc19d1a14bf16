/*
 * Collects a flight path history flow only while the owner's lifecycle is at least the given
 * state, passing each value to a FlightPathHistoryCollector that updates the map.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.FlightPathHistoryAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class FlightPathHistoryObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<FlightPathHistoryAnnotationModel>,
    private val map: AutoflyMap,
) {
    /**
     * Suspends until the owner is destroyed; when the lifecycle drops below the state, collection
     * is cancelled, and it restarts with a new collector on return.
     */
    suspend fun observe(): Unit =
        owner.repeatOnLifecycle(
            state = state,
            block = {
                flow
                    // Errors from the flow are ignored
                    .catch {  }
                    .collect(FlightPathHistoryCollector(this, map))
            }
        )
}
