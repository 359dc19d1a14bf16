/*
 * Swallows a failure in the flow of newly selected Mission values, emitting nothing in its place.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Mission>.autoflyMapDataManagerNewMissionSelectedCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
