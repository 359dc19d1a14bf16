package com.dorsalix.icarus.ui_map.street_map

import kotlinx.coroutines.flow.FlowCollector

class OpacityCatchHandler {
    /**
     * No fallback value is emitted; collection just completes normally.
     */
    suspend fun handle(collector: FlowCollector<Double>, e: Throwable) {
        // Upstream errors are swallowed so collection ends quietly.
    }
}
