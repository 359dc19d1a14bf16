package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Error handler for AutoflyMapFlightPath
 *
 */
internal class AutoflyMapFlightPathErrorHandler {
    /**
     * Nothing is emitted, so the drawn flight path stays as it was before the error.
     */
    suspend operator fun invoke(
        collector: FlowCollector<FlightPathAnnotationModel>,
        error: Throwable
    ) {
        // Upstream errors are swallowed so collection ends quietly
    }
}
