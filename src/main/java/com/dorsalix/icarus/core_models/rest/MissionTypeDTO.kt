/*
 * Each mission kind is tied to its wire string, which Gson uses through @SerializedName and which
 * value repeats for code that needs the text.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

enum class MissionTypeDTO(val value: String) {
    @SerializedName("waypoint")
    WAYPOINT("waypoint"),
    @SerializedName("corridor")
    CORRIDOR("corridor"),
    @SerializedName("smart-inspect")
    SMART_INSPECT("smart-inspect"),
    @SerializedName("mapping2d")
    MAPPING_2D("mapping2d"),
    @SerializedName("mapping3d")
    MAPPING_3D("mapping3d"),
    @SerializedName("mappingStrip")
    MAPPING_STRIP("mappingStrip")
}

/**
 * Returns true only for MAPPING_2D, MAPPING_3D and MAPPING_STRIP; a constant added later returns
 * false unless it is listed here.
 */
fun MissionTypeDTO.isMapping(): Boolean {
    return when (this) {
        MissionTypeDTO.MAPPING_2D,
        MissionTypeDTO.MAPPING_3D,
        MissionTypeDTO.MAPPING_STRIP -> true
        else -> false
    }
}
