/*
 * Swallows a failure in a FlightPathState flow and emits no fallback state after the error.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.mission.FlightPathState
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<FlightPathState>.autoflyMapDataManagerFlightPathStateCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
