/*
 * Pushes each emitted waypoint list to the map's waypoint annotation manager as a whole.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for AutoflyMapWaypoint.
 *
 */
internal class AutoflyMapWaypointCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<List<WaypointAnnotationModel>> {
    override suspend fun emit(value: List<WaypointAnnotationModel>) {
        // Lists, empty ones included, pass unchanged; with a null manager the update is skipped.
        map.waypointAnnotationManager?.updateWaypoints(value)
    }
}
