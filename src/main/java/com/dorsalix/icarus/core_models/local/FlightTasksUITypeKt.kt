/*
 * Maps each FlightTasksUIType to its matching MissionUIScreen, and JvmName pins the Java-facing
 * class name to FlightTasksUITypeKt. The when has no else, so adding an enum constant will not
 * compile until it is mapped here.
 */
@file:JvmName("FlightTasksUITypeKt")

package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen

fun FlightTasksUIType.toScreen() = when (this) {
    FlightTasksUIType.TASKS -> MissionUIScreen.TASKS
    FlightTasksUIType.JOBS -> MissionUIScreen.TEAM_JOBS
    FlightTasksUIType.SMART_INSPECT -> MissionUIScreen.SELECT_SI
    FlightTasksUIType.WAYPOINTS -> MissionUIScreen.SELECT_WAYPOINTS
    FlightTasksUIType.MAPPING -> MissionUIScreen.SELECT_MAPPING_MISSIONS
    FlightTasksUIType.CORRIDOR -> MissionUIScreen.SELECT_CORRIDOR_MISSIONS
}
