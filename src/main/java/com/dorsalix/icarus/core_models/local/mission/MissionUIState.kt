/*
 * Holds the mission screen's UI state as an immutable data class, where the defaults describe a
 * closed view on the tasks screen and changes are made by copying. The derived flags are
 * recomputed from the stored fields on each read, so they never go stale. Two reads of the
 * clock-based flag can still differ.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.MissionSortType

data class MissionUIState(
    val missionViewOpened: Boolean = false,
    val screen: MissionUIScreen = MissionUIScreen.TASKS,
    val sortType: MissionSortType = MissionSortType.DATE_DEST,
    val tasksUIType: FlightTasksUIType = FlightTasksUIType.TASKS,
    val flightPathState: FlightPathState = FlightPathState(),
    val isUsingFlightTasks: Boolean = false,
    val selectedJobId: String? = null,
    val selectedJobName: String? = null,
    val isImportingMission: Boolean = false,
    val isStartConfirmationVisible: Boolean = false,
    val isExecutingViewVisible: Boolean = false,
    val isStopConfirmationVisible: Boolean = false,
    val isMissionStarting: Boolean = false,
    val isStartedAfterStartEvent: Boolean = true,
    val startMissionEventTime: Long = System.currentTimeMillis(),
    val isObstacleInterruptedError: Boolean = false,
    val targetExecutingIndex: Int? = null,
    val isRestartingMission: Boolean = false,
    val turbineInspectionConfig: TurbineInspectionConfig = TurbineInspectionConfig(),
    val targetWaypointMessage: String? = null,
    val targetWaypointColor: Int? = null,
    val isLoadMoreWaypointsAvailable: Boolean = false,
    val isLoadMoreCorridorAvailable: Boolean = false,
    val isLoadMoreMappingAvailable: Boolean = false
) {

    val isSI: Boolean
        get() = tasksUIType == FlightTasksUIType.SMART_INSPECT

    val isMissionStartingTooLong: Boolean
        get() = isMissionStarting && ((System.currentTimeMillis() - startMissionEventTime) > 10 * 1000L)

    val isStartButtonVisible: Boolean
        get() = !isStartConfirmationVisible && !isMissionStarting && isStartedAfterStartEvent

    val isAssignedTasksSelected: Boolean
        get() = isUsingFlightTasks && tasksUIType == FlightTasksUIType.TASKS

    val isJobsSelected: Boolean
        get() = isUsingFlightTasks && tasksUIType == FlightTasksUIType.JOBS

    val isTasksOrJobsSelected: Boolean
        get() = isUsingFlightTasks && (tasksUIType == FlightTasksUIType.JOBS || tasksUIType == FlightTasksUIType.TASKS)

    val isMissionsOrTaskSI: Boolean
        get() = !isUsingFlightTasks || (tasksUIType != FlightTasksUIType.TASKS && tasksUIType != FlightTasksUIType.JOBS)

    val isTurbineInspectionConfigAllowedForSI: Boolean
        get() = flightPathState.inProgress && flightPathState.isWindInspection()

}
