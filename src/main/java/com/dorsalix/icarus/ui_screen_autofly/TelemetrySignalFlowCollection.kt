/*
 * Collects the signal flow into a TelemetrySignalCollector; upstream errors go to
 * TelemetrySignalCatchHandler, so invoke returns normally instead of throwing.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class TelemetrySignalFlowCollection(
    private val flow: Flow<Int?>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.catch { e -> TelemetrySignalCatchHandler().invoke(this, e) }
            .collect(TelemetrySignalCollector(scope, fragment))
    }
}
