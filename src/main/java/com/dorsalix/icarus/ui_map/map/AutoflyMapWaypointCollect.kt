/*
 * Collects a flow of waypoint lists into the map, routing upstream failures to the error handler.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Stream trigger for AutoflyMapWaypoint flow.
 *
 */
internal class AutoflyMapWaypointCollect(
    private val flow: Flow<List<WaypointAnnotationModel>>,
    private val map: AutoflyMap
) {
    /**
     * catch guards only upstream, so an exception from the collector escapes to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        flow.catch { AutoflyMapWaypointErrorHandler().invoke(this, it) }
            .collect(AutoflyMapWaypointCollector(scope, map))
}
