/*
 * Swallows a failure in a FlightTask flow, and as a catch action it emits no task.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.rest.FlightTask
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<FlightTask>.autoflyMapDataManagerFlightTaskCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
