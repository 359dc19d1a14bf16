/*
 * While owner is at least minActiveState, mirrors each camera panel state onto the fragment's
 * landing prompt view: the view is removed when the prompt is None and added for any other prompt.
 * The call suspends until owner is destroyed.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.LandingPrompt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun launchAndCollectLandingPrompt(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<CameraPanelState>,
    fragment: BaseAutoflyFragment<*>
) {
    // Each time minActiveState is reached again, the flow is collected afresh from its start.
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream errors are swallowed.
        flow.catch { }.collect { state ->
            if (state.flight.landingPrompt is LandingPrompt.None) {
                fragment.removeLandingPromptView()
            } else {
                fragment.addLandingPromptView()
            }
        }
    }
}
