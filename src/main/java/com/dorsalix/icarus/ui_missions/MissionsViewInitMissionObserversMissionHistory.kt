/*
 * While the owner's lifecycle is at least state, each emitted mission history is stored on the
 * details view as its last mission history.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun missionsViewInitMissionObserversMissionHistory(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    f: Flow<MissionHistory>,
    view: MissionsView,
) {
    owner.repeatOnLifecycle(state) {
        // A flow error is dropped and ends collection until the lifecycle returns to state.
        f.catch {
            // errors from the flow are ignored
        }.collect { missionHistory ->
            view._binding?.missionDetailsView?.lastMissionHistory = missionHistory
        }
    }
}
