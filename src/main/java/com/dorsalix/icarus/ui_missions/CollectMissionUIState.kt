/*
 * Passes each MissionUIState from the flow to the view's handleUIState while the owner's lifecycle
 * is at least minActiveState.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.dorsalix.icarus.core_models.local.mission.MissionUIState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

private suspend fun MissionsView.collectMissionUIState(owner: LifecycleOwner, minActiveState : Lifecycle.State, flow: Flow<MissionUIState>) {
    // Collection is cancelled when the lifecycle drops below minActiveState and restarts from the
    // beginning of the flow when it returns.
    owner.repeatOnLifecycle(minActiveState) {
        // An upstream error ends only the current round, and the next round restarts it.
        flow.catch {
            // errors are ignored
        }.collect {
            handleUIState(it)
        }
    }
}
