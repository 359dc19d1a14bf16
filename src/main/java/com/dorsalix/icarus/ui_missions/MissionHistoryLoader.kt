/*
 * Waits 300 ms, then loads the last history for the finished mission.
 */
package com.dorsalix.icarus.ui_missions

import kotlinx.coroutines.delay

internal class MissionHistoryLoader(
    private val view: MissionsView,
    private val finishedMissionId: String?,
) {
    suspend fun load() {
        delay(300)
        // A null id is checked only after the delay, so it still waits before returning.
        view.missionHistoryRecorder.loadLastMissionHistory(finishedMissionId ?: return)
    }
}
