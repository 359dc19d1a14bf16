/*
 * Loads a mission named by a remote IoT action on the IO dispatcher. It needs a geofence manager
 * whose status passes notActiveOrNotPresent, then asks the missions view model to select the
 * mission. On success it broadcasts the remote selection, refreshes the flight path and clears the
 * selected task. Every failure path reports the same error label through the IoT view model.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_common.extensions.notActiveOrNotPresent
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.IotActionWithParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IotMissionLoader(
    private val fragment: BaseAutoflyFragment<*>,
    private val action: IotActionWithParam,
) {
    suspend fun load() {
        withContext(Dispatchers.IO) {
            val fence = fragment.geofenceManager
            if (fence == null) {
                fragment.iotViewModel.handleIotError("drone load mission")
                return@withContext
            }
            val status = fence.status
            if (status == null || !status.notActiveOrNotPresent()) {
                fragment.iotViewModel.handleIotError("drone load mission")
                return@withContext
            }

            // A param that is not a String becomes null here instead of failing the cast.
            val success = fragment.missionsViewModel
                .onMissionSelectedFromRemoteCockpit(action.param as? String)

            if (success) {
                fragment.eventsManager
                    .provideEvent(AutoflyEvent.MissionSelectedRemotely(action.param as? String))
                fragment.flightPathManager.handleOnMissionSelectedEvent()
                fragment.flightTasksManager.onTaskSelected(null)
            } else {
                fragment.iotViewModel.handleIotError("drone load mission")
            }
        }
    }
}
