/*
 * Pairs one required mission config with its non-null list of folders.
 */
package com.dorsalix.icarus.core_models.rest

data class MissionWaylineDTO(
    val missionConfigDTO: MissionConfigDTO,
    val folders: List<MissionFolderDTO>
)
