/*
 * Swallows a failure in a MissionHistory flow. Its receiver and parameter match a Flow.catch
 * action.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<MissionHistory>.autoflyMapDataManagerMissionHistoryCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
