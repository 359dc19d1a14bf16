/*
 * Updates the task selection: the looked-up task, or null when the id is null, goes into the
 * selection state flow and to the geofence manager.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.FlightTask
import kotlinx.coroutines.flow.update

internal suspend fun AutoflyFlightTasksManager.selectTask(taskId: String?) {
    val selectedTask: FlightTask? = taskId?.let { getTaskById(taskId) }
    _taskSelectionStateFlow.update { selectedTask }
    selectedTask?.let {
        // Manual tasks are selected without sending a FlightTaskSelected event.
        if (it.isManual) return@let
        eventsManager.provideEvent(AutoflyEvent.FlightTaskSelected(it))
    }
    // This runs for every call, including a null selection.
    geofenceManager.updateSelectedTask(selectedTask)
}
