/*
 * Extension functions that convert between TemplateType and MissionTypeDTO and tell mapping kinds
 * apart; JvmName sets the Java class name to TemplateTypeKt.
 */
@file:JvmName("TemplateTypeKt")

package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

/**
 * True for the three MAPPING_* kinds; only WAYPOINT gives false.
 */
fun TemplateType.isMapping(): Boolean {
    return this == TemplateType.MAPPING_2D ||
            this == TemplateType.MAPPING_3D ||
            this == TemplateType.MAPPING_STRIP
}

fun TemplateType.toMissionType(): MissionTypeDTO {
    return when (this) {
        TemplateType.WAYPOINT -> MissionTypeDTO.WAYPOINT
        TemplateType.MAPPING_2D -> MissionTypeDTO.MAPPING_2D
        TemplateType.MAPPING_3D -> MissionTypeDTO.MAPPING_3D
        TemplateType.MAPPING_STRIP -> MissionTypeDTO.MAPPING_STRIP
    }
}

/**
 * Lossy mapping: CORRIDOR and SMART_INSPECT both become WAYPOINT, so calling toMissionType on the
 * result returns WAYPOINT, not the original type.
 */
fun MissionTypeDTO.toTemplateType(): TemplateType {
    return when (this) {
        MissionTypeDTO.WAYPOINT, MissionTypeDTO.CORRIDOR -> TemplateType.WAYPOINT
        MissionTypeDTO.SMART_INSPECT -> TemplateType.WAYPOINT
        MissionTypeDTO.MAPPING_2D -> TemplateType.MAPPING_2D
        MissionTypeDTO.MAPPING_3D -> TemplateType.MAPPING_3D
        MissionTypeDTO.MAPPING_STRIP -> TemplateType.MAPPING_STRIP
    }
}
