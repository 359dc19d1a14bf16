/*
 * Bundles a REST Mission with the username, drone and payload enum values, payload position,
 * optional zoom focal length and a local config.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.rest.Mission

data class AutoflyMission(
    val username: String,
    val mission: Mission,
    val droneEnumValue: Int,
    val droneSubEnumValue: Int? = null,
    val payloadEnumValue: Int,
    val payloadSubEnumValue: Int,
    val payloadPositionIndex: Int,
    val zoomBaseFocalLengthMm: Float? = null,
    val missionConfig: LocalMissionConfig = LocalMissionConfig(folderName = mission.missionFolderName)
) {
    /**
     * Uses the config's folder name, falling back to the mission's own when that is null.
     */
    val folderNameParam: String
        get() = missionConfig.folderName
            ?: mission.missionFolderName
}
