package com.dorsalix.icarus.ui_missions

internal suspend fun MissionsView.selectTask(taskId: String?) {
    //get the task by id
    val task = taskId?.let { flightTasksManager.getTaskById(it) }

    //update the flight path manager
    flightPathManager.onTaskSelected(task)

    //update the mission selected manager
    //if no task is selected or the task is manual then pass null as selected mission
    missionsViewModel.onMissionSelected(task?.mission.takeIf { !(task?.isManual ?: false) })

    //update the task selected manager
    flightTasksManager.onTaskSelected(taskId)
}
