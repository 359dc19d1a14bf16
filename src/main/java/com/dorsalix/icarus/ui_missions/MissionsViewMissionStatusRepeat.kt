/*
 * Collects mission statuses into the missions view only while the owner's lifecycle is at least
 * the given state.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.MissionStatus
import kotlinx.coroutines.flow.Flow

private suspend fun LifecycleOwner.MissionsViewMissionStatusRepeat(
    state: Lifecycle.State,
    flow: Flow<MissionStatus>,
    view: MissionsView
) {
    this.repeatOnLifecycle(state) {
        // Each restart of the block builds a new MissionStatusCollection, so no instance outlives
        // a cancelled run.
        with(MissionStatusCollection(flow, view)) { collectStatuses() }
    }
}
