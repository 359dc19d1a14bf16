package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects LTE connection states while the owner's lifecycle is at least [state].
 */
internal suspend fun LteStateObserverLaunch(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<LTEConnectionState>, fragment: BaseAutoflyFragment<*>) {
    // The collect lambda's state shadows the Lifecycle.State parameter; inside it means the LTE
    // state.
    owner.repeatOnLifecycle(state) {
        // Show the LTE state in the top panel's RC signal widget and in the details view
        flow.catch { /* drop */ }
            .collect { state ->
                fragment.topPanelView?.binding?.rcSignalWidget?.setLteState(state)
                // Each target is null-checked on its own, so a missing view skips only its update.
                fragment.rcSignalDetailsView?.setLteState(state)
            }
    }
}
