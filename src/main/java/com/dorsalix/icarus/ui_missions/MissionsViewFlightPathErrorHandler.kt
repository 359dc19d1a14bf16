package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import kotlinx.coroutines.flow.FlowCollector

// Upstream errors are swallowed; collection simply ends.
internal suspend fun FlowCollector<List<FlightPathHistoryWithRoute>>.onFlightPathError(e: Throwable) {
}
