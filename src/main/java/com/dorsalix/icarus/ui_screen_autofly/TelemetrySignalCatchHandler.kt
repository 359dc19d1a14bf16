package com.dorsalix.icarus.ui_screen_autofly

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing on failure, so widgets keep the last shown signal.
 */
internal class TelemetrySignalCatchHandler {
    // Upstream errors are swallowed so collection just ends.
    suspend operator fun invoke(
        collector: FlowCollector<Int?>,
        e: Throwable
    ) {
    }
}
