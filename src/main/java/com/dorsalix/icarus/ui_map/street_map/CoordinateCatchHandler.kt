package com.dorsalix.icarus.ui_map.street_map

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import kotlinx.coroutines.flow.FlowCollector

class CoordinateCatchHandler {
    /**
     * Emits no fallback coordinate; the caught flow simply completes normally.
     */
    suspend fun handle(collector: FlowCollector<AutoflyLocationCoordinate2D>, e: Throwable) {
        // Upstream errors are swallowed so collection ends quietly.
    }
}
