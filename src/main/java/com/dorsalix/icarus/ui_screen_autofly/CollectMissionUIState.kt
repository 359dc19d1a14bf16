/*
 * Routes each mission UI state from the flow to the fragment's handler, and collects only while
 * the lifecycle is at least minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun LifecycleOwner.collectMissionUIState(
    fragment: BaseAutoflyFragment<*>,
    minActiveState: Lifecycle.State,
    flow: Flow<MissionUIState>
) {
    // Suspends until the lifecycle is destroyed, and collects the flow again each time the
    // lifecycle returns to minActiveState.
    repeatOnLifecycle(minActiveState) {
        flow
            // Upstream errors are ignored.
            .catch { }
            .collect { model -> fragment.handleMissionUIState(model) }
    }
}
