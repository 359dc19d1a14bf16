package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so the caught flow just completes without a fallback value.
 */
suspend fun FlowCollector<MissionUIState?>.catchMissionUIState(e: Throwable) {
    // Errors from the mission UI state flow are ignored.
}
