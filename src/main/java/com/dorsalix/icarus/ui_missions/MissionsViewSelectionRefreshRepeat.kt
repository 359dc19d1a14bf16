/*
 * Refreshes MissionsView's selection view each time flow emits, while owner is at least at state.
 * Collection starts again on each return to state, and an upstream error ends it silently until
 * then.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

private suspend fun LifecycleOwner.MissionsViewSelectionRefreshRepeat(
    state: Lifecycle.State,
    flow: Flow<Unit>,
    view: MissionsView
) {
    this.repeatOnLifecycle(state) {
        flow.catch { }
            .collect {
                // Refreshes only while uiState.isMissionsOrTaskSI holds; emissions arriving
                // otherwise are dropped, not replayed later.
                if (view.missionUIManager.uiState.isMissionsOrTaskSI) {
                    view.updateSelectionView()
                }
            }
    }
}
