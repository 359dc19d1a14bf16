/*
 * Collects a flow of optional mission wrappers while the owner is at least in the given lifecycle
 * state, passing each pass to collectMissionFlow6.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

private fun BaseAutoflyFragment<*>.launchMissionCollection(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<MissionUIWrapper?>) {
    owner.lifecycleScope.launch {
        // Each time the owner falls below state, this block is cancelled; when it returns, the
        // block restarts and the flow is collected anew.
        owner.repeatOnLifecycle(state) {
            collectMissionFlow6(flow, this@launchMissionCollection)
        }
    }
}
