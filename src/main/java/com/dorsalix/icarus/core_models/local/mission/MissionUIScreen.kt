/*
 * Names the mission UI screens. MissionTypeDTO.toScreen picks one of the SELECT_ screens for a
 * mission type.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class MissionUIScreen {
    SELECT_WAYPOINTS,
    SELECT_MAPPING_MISSIONS,
    SELECT_CORRIDOR_MISSIONS,
    SELECT_SI,
    TASKS,
    TEAM_JOBS,
    DETAILS,
    DETAILS_CONFIG,
    EXECUTING
}
