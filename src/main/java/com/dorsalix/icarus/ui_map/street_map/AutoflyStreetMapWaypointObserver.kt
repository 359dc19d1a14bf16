package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class AutoflyStreetMapWaypointObserver(
        /** The [LifecycleOwner] who owns current lifecycle */
        private val owner: LifecycleOwner,
        /** This will be the state in which this function automatically starts collecting the [flow] */
        private val minActiveState: Lifecycle.State,
        private val flow: Flow<List<WaypointAnnotationModel>>,
        private val streetMap: AutoflyStreetMap
) {

    suspend operator fun invoke() {
        // Collection restarts each time the lifecycle reaches minActiveState again.
        owner.repeatOnLifecycle(minActiveState) {
            // An upstream error stops collecting silently until the next restart.
            flow.catch { }.collect { waypoints ->
                with(streetMap) {
                    // A null manager drops this emission; nothing keeps it for later.
                    waypointAnnotationManager?.updateWaypoints(waypoints)
                }
            }
        }
    }
}
