/*
 * Handles a failed mission status flow by ignoring the throwable and emitting nothing.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.MissionStatus
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<MissionStatus>.MissionsViewMissionStatusCatch(e: Throwable) {
}
