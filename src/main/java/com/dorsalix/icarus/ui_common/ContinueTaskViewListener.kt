package com.dorsalix.icarus.ui_common

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

/**
 * Receives ContinueTaskView choices: a close request, or the shown task with the status its button
 * chose.
 */
interface ContinueTaskViewListener {
  fun onDismiss()
  fun onStatusSelected(task: FlightTaskLite, status: UserTaskStatus)
}
