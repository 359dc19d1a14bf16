/*
 * Starts a fresh remote mission after the same geofence check as mission loading. It stops the
 * current mission, waits 200 ms, and selects a null mission. On success it refreshes the flight
 * path and clears the selected task. Each failure reports one error label.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_common.extensions.notActiveOrNotPresent
import kotlinx.coroutines.delay

class NewMissionStarter(
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend fun start() {
        val fence = fragment.geofenceManager
        if (fence == null) {
            fragment.iotViewModel.handleIotError("drone start new mission")
            return
        }
        val status = fence.status
        if (status == null || !status.notActiveOrNotPresent()) {
            fragment.iotViewModel.handleIotError("drone start new mission")
            return
        }

        fragment.missionsViewModel.stopMissionSuspend()
        delay(200)
        val success = fragment.missionsViewModel.onMissionSelectedFromRemoteCockpit(null)
        if (success) {
            fragment.flightPathManager.handleOnMissionSelectedEvent()
            fragment.flightTasksManager.onTaskSelected(null)
        } else {
            fragment.iotViewModel.handleIotError("drone start new mission")
        }
    }
}
