/*
 * Swallows a failure in a flow of flight path history lists, and no empty list is emitted in its
 * place.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<FlightPathHistoryWithRoute>>.autoflyMapDataManagerFlightPathHistoriesCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
