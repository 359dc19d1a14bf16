/*
 * Collects flight path history into the details view, and an upstream error ends collection
 * without reaching the caller.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectFlightPathHistory(
    flow: Flow<List<FlightPathHistoryWithRoute>>,
    view: MissionsView
) {
    // Errors thrown by the collector itself bypass catch.
    flow
        .catch { onFlightPathError(it) }
        .collect(MissionsViewFlightPathCollector(this@collectFlightPathHistory, view))
}
