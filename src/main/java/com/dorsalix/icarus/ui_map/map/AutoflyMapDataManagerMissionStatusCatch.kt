/*
 * Swallows a failure in a MissionStatus flow and emits no status in its place.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.MissionStatus
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<MissionStatus>.autoflyMapDataManagerMissionStatusCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
