/*
 * Pushes each mission UI state into the fragment's mission cards, in emission order, suspending
 * until the flow completes or fails.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun collectMissionFlow(
    flow: Flow<MissionUIState>,
    fragment: BaseAutoflyFragment<*>
) {
    // Upstream errors are swallowed so collection ends quietly
    flow.catch { }
        .collect {
            fragment.updateMissionCards(it)
        }
}
