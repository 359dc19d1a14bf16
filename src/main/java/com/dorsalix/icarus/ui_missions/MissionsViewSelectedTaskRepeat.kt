/*
 * Passes each flight task from the flow to the view's selected-task handler while the owner is at
 * least in the given lifecycle state.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.rest.FlightTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

private suspend fun LifecycleOwner.MissionsViewSelectedTaskRepeat(
    state: Lifecycle.State,
    flow: Flow<FlightTask>,
    view: MissionsView
) {
    this.repeatOnLifecycle(state) {
        // An upstream error ends this run's collection without rethrowing, and the next restart
        // collects again.
        flow.catch { }
            .collect { view.handleSelectedTask(it) }
    }
}
