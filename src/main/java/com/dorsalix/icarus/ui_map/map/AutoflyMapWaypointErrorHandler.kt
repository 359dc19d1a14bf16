package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Error handler for AutoflyMapWaypoint
 *
 */
internal class AutoflyMapWaypointErrorHandler {
    /**
     * Nothing is emitted, so the drawn waypoints stay as they were before the error.
     */
    suspend operator fun invoke(
        collector: FlowCollector<List<WaypointAnnotationModel>>,
        error: Throwable
    ) {
        // Upstream errors are swallowed so collection ends quietly
    }
}
