/*
 * Re-collects the flow each time the owner's lifecycle reaches at least the given state, and
 * cancels it when the lifecycle drops below that state.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class AssignedTasksLifecycleCollection(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Unit>,
    private val view: MissionsView,
) {
    suspend fun collect() = owner.repeatOnLifecycle(state) {
        // Upstream errors are silently dropped, which ends collection; each emission refreshes
        // flight tasks only while assigned tasks are selected.
        flow.catch {}.collect {
            if (view.missionUIManager.uiState.isAssignedTasksSelected) {
                view.handleFlightTasks()
            }
        }

    }
}
