package com.dorsalix.icarus.ui_missions.util

import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.ui_missions.models.TaskOption

/**
 * Extensions for utility methods used throughout the UI.
 */

/**
 * Retrieves the available actions for a mission task based on its status and the current user.
 *
 * This function determines which actions are available to the specified `currentUserId` based on the status
 * of the mission task. It allows the user to unassign, mark the task as completed, in progress, or failed
 * depending on the task's current status. If the task is not assigned to anyone, the user
 * can assign themselves to the task.
 *
 * @param currentUserId The ID of the current user. This is used to determine if the user is assigned
 * to the mission task and if they have the ability to modify its status.
 * @return A list of `TaskOption` values representing the actions that are available to the user for this mission task.
 */
fun FlightTaskUIWrapper.availableActions(currentUserId: String? = null): List<TaskOption> {
    val result = mutableListOf<TaskOption>()
    // Only the assignee gets status actions. A null user id never matches, even when assignedId is
    // null.
    if (currentUserId != null && currentUserId == assignedId) {
        // Each list leaves out the option for the current status, e.g. IN_PROGRESS lacks
        // MARK_IN_PROGRESS. PUBLISHED and DRAFT offer all three marks. Other statuses give
        // nothing.
        result += when (status) {
            UserTaskStatus.PUBLISHED -> listOf(TaskOption.UNASSIGN, TaskOption.MARK_IN_PROGRESS, TaskOption.MARK_COMPLETED, TaskOption.MARK_FAILED)
            UserTaskStatus.DRAFT -> listOf(TaskOption.UNASSIGN, TaskOption.MARK_IN_PROGRESS, TaskOption.MARK_COMPLETED, TaskOption.MARK_FAILED)
            UserTaskStatus.IN_PROGRESS -> listOf(TaskOption.UNASSIGN, TaskOption.MARK_COMPLETED, TaskOption.MARK_FAILED)
            UserTaskStatus.COMPLETED -> listOf(TaskOption.UNASSIGN, TaskOption.MARK_IN_PROGRESS, TaskOption.MARK_FAILED)
            UserTaskStatus.FAILED -> listOf(TaskOption.UNASSIGN, TaskOption.MARK_IN_PROGRESS, TaskOption.MARK_COMPLETED)
            else -> emptyList()
        }
    } else if (assignedId == null) { // not assigned
        // Anyone may claim an unassigned task. A task assigned to another user yields an empty
        // list.
        result += TaskOption.ASSIGN
    }
    // Returns a read-only copy so callers can't change the builder list.
    return result.toList()
}

/**
 * Flight-task missions hide info for SMART_INSPECT. Other missions hide it when isSI is true.
 */
fun MissionUIState.isInfoButtonVisible(): Boolean {
    return when(isUsingFlightTasks) {
        true -> tasksUIType != FlightTasksUIType.SMART_INSPECT
        false -> !isSI
    }
}
