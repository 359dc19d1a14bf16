package com.dorsalix.icarus.ui_map.street_map

import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import kotlinx.coroutines.flow.FlowCollector

class DronePathCatchHandler {
    /**
     * Emits nothing, so collection ends normally until the lifecycle restarts it.
     */
    suspend fun handle(collector: FlowCollector<DronePathAnnotationModel>, e: Throwable) {
        // Upstream errors are swallowed so collection ends quietly.
    }
}
