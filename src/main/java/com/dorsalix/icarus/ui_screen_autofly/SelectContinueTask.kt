/*
 * Continues a flight task: selects its id in both managers, clears the mission selection, waits
 * 200 ms, then starts the flight path.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import kotlinx.coroutines.delay

internal suspend fun BaseAutoflyFragment<*>.selectContinueTask(task: FlightTaskLite) {
    flightPathManager.onTaskSelected(task.id)
    missionsViewModel.onMissionSelected(null)
    flightTasksManager.onTaskSelected(task.id)
    delay(200)
    flightPathManager.startFlightPath()
}
