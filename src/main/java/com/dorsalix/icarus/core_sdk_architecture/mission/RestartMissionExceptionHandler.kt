/*
 * Handles an uncaught failure in a mission restart. It resets the manager's UI state and mission
 * start settings, then shows an error toast.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_sdk_architecture.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class RestartMissionExceptionHandler(
  key: CoroutineExceptionHandler.Key,
  private val manager: AutoflyBaseMissionsManager,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Clearing isRestartingMission keeps the UI from staying in its busy state after the failure.
    manager.missionUIManager.uiState = manager.missionUIManager.uiState.copy(
      isRestartingMission = false,
      isStartConfirmationVisible = false,
    )
    // copy keeps the other mission settings and resets only the start point, so the next start
    // begins at waypoint index 0 with the first-waypoint option.
    manager.configManager.updateConfig(
      manager.missionConfig.copy(
        startWaypointIndex = 0,
        startOption = MissionStartOption.FromFirstWaypoint,
      )
    )
    // The toast is shown last, after the UI flags and config have already been reset.
    manager.toastUtils.showToast(R.string.error_happened)
  }
}
