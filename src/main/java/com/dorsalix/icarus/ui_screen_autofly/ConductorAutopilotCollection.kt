package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects conductor autopilot state and refreshes the autopilot overlay
 * together with the visibility of the other overlay views.
 */
class ConductorAutopilotCollection constructor(
    private val flow: Flow<ConductorAutopilotState>,
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend fun collectIn(scope: CoroutineScope) {
        // This suspends until the flow completes. Upstream errors are swallowed, which ends
        // collection silently. Overlay visibility is refreshed after the autopilot view on each
        // emission.
        flow
            .catch { }
            .collect { state ->
                fragment.updateConductorAutopilotView()

                fragment.updateViewsVisibility()
            }
    }
}
