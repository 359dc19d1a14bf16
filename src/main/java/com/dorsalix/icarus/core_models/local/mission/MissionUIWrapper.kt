/*
 * Carries a mission's summary values, with distance, duration and route size held as nullable
 * strings; every field is optional and isFavorite defaults to false.
 */
package com.dorsalix.icarus.core_models.local.mission

data class MissionUIWrapper(
    val id: String? = null,
    val name: String? = null,
    val updatedDate: String? = null,
    val routeSize: String? = null,
    val distance: String? = null,
    val duration: String? = null,
    val isFavorite: Boolean = false,
    val thumbnailUrl: String? = null,
)
