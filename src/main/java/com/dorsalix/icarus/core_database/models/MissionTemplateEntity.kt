/*
 * Holds one mission template's fields: only the id is required, other descriptive fields default
 * to null, and both timestamps default to 0.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.mission.TemplateWaypoint

/**
 * The waypoints can be null here, and asExternalModel in MissionTemplateEntityKt turns that null
 * into an empty list.
 */
data class MissionTemplateEntity(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val assetType: String? = null,
    val thumbnailUrl: String? = null,
    val assetModelPath: String? = null,
    val assetHeight: Float? = null,
    val assetWidth: Float? = null,
    val tags: List<String>? = null,
    val createdTimestamp: Long = 0L,
    val updatedTimestamp: Long = 0L,
    val waypoints: List<TemplateWaypoint>? = null
)
