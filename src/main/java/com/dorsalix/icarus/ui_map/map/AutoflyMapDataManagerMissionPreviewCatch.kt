/*
 * Swallows a failure in a mission preview flow of Mission values, emitting no fallback mission.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Mission>.autoflyMapDataManagerMissionPreviewCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
