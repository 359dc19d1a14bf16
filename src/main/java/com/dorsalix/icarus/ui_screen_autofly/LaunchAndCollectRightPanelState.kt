/*
 * Applies each CameraPanelState from a flow to the fragment's right panel view while the owner
 * stays at least at minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.CameraPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun launchAndCollectRightPanelState(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<CameraPanelState>,
    fragment: BaseAutoflyFragment<*>
) {
    // Collection is cancelled below minActiveState and restarted on re-entry, and states are
    // dropped while rightPanelView is null.
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream errors are swallowed.
        flow.catch { }.collect { state ->
            fragment.rightPanelView?.setState(state)
        }
    }
}
