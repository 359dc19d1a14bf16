package com.dorsalix.icarus.ui_missions.models

/**
 * An enumeration that represents the possible actions a user can perform on a mission task.
 * - `ASSIGN`: Assigns the task to the current user.
 * - `UNASSIGN`: Unassigns the task from the current user.
 * - `MARK_COMPLETED`: Marks the task as completed.
 * - `MARK_IN_PROGRESS`: Marks the task as in progress.
 * - `MARK_FAILED`: Marks the task as failed.
 */
enum class TaskOption {
    /**
     * Menu order comes from the explicit lists in availableActions, not from this declaration
     * order.
     */
    ASSIGN,
    UNASSIGN,
    MARK_COMPLETED,
    MARK_IN_PROGRESS,
    MARK_FAILED
}
