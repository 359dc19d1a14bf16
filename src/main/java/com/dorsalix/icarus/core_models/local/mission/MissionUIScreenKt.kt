/*
 * Maps a mission type to the screen for choosing missions of that type. The three mapping types
 * share one screen.
 */
@file:JvmName("MissionUIScreenKt")

package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

fun MissionTypeDTO.toScreen(): MissionUIScreen {
    // Any type without a branch here reaches else and throws NoWhenBranchMatchedException instead
    // of getting a default screen.
    return when (this) {
        MissionTypeDTO.WAYPOINT -> MissionUIScreen.SELECT_WAYPOINTS
        MissionTypeDTO.SMART_INSPECT -> MissionUIScreen.SELECT_SI
        MissionTypeDTO.MAPPING_2D,
        MissionTypeDTO.MAPPING_3D,
        MissionTypeDTO.MAPPING_STRIP -> MissionUIScreen.SELECT_MAPPING_MISSIONS
        MissionTypeDTO.CORRIDOR -> MissionUIScreen.SELECT_CORRIDOR_MISSIONS
        else -> throw NoWhenBranchMatchedException()
    }
}
