package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_sdk_architecture.flight_path.FlightPathEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * While the [owner]'s [Lifecycle] is at least at the given [state], [flow] is collected.
 * A [FlightPathEvent.STARTED] event updates the selection view and a
 * [FlightPathEvent.STOPPED] event selects the tasks UI; all other events are ignored.
 * Exceptions from the flow are ignored.
 */
internal suspend fun MissionsView.collectFlightPathEvents(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<FlightPathEvent>
) {
    // Collection is cancelled below state and restarted on re-entry, so a cold flow replays
    // events.
    owner.repeatOnLifecycle(state) {
        // catch handles only upstream errors; exceptions thrown by the handlers below still
        // propagate.
        flow.catch {}.collect { event ->
            when (event) {
                FlightPathEvent.STARTED -> updateSelectionView()
                FlightPathEvent.STOPPED -> handleTasksUISelected(FlightTasksUIType.TASKS)
                else -> Unit
            }
        }
    }
}
