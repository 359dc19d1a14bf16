/*
 * Holds one wayline as a mission config plus the folders under it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MissionConfig

data class Wayline(
    val missionConfig: MissionConfig,
    val folders: List<WaylineFolder>
)
