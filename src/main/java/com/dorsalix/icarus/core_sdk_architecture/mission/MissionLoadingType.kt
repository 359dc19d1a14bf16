/*
 * Sorts mission types into three loading categories. Each category builds a string key from its
 * types, and fromKey turns a stored key back into its category.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

sealed class MissionLoadingType {

    /**
     * May hold null entries, which are left out of storeKey.
     */
    abstract val types: List<MissionTypeDTO?>

    // Comma-separated values of the non-null types
    val storeKey get() = types.filterNotNull().joinToString(",") { it.value }

    object Waypoints : MissionLoadingType() {
        // null also matches missions without a type
        override val types: List<MissionTypeDTO?> = listOf(MissionTypeDTO.WAYPOINT, null)
    }

    object Corridor : MissionLoadingType() {
        override val types: List<MissionTypeDTO?> = listOf(MissionTypeDTO.CORRIDOR)
    }

    object Mapping : MissionLoadingType() {
        override val types: List<MissionTypeDTO?> = listOf(
            MissionTypeDTO.MAPPING_STRIP,
            MissionTypeDTO.MAPPING_2D,
            MissionTypeDTO.MAPPING_3D
        )
    }

    companion object {
        /**
         * Compares the key with each storeKey in turn. Mapping matches only its three values
         * joined in declared order, so a reordered or unknown key falls back to Waypoints.
         */
        fun fromKey(key: String): MissionLoadingType {
            return when (key) {
                Waypoints.storeKey -> Waypoints
                Corridor.storeKey -> Corridor
                Mapping.storeKey -> Mapping
                else -> Waypoints
            }
        }
    }
}
