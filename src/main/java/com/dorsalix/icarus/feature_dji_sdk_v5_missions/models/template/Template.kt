package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MissionConfig

/**
 * Timestamps default to separate clock reads at construction; copy() keeps them.
 */
data class Template(
    val author: String = "Autofly",
    val createdTime: Long = System.currentTimeMillis(),
    val updatedTime: Long = System.currentTimeMillis(),
    val missionConfig: MissionConfig,
    val folder: TemplateFolder
)
