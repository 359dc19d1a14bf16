/*
 * Holds a mission template for REST: only id is required, createdAt and updatedAt default to 0,
 * and every other field defaults to null.
 */
package com.dorsalix.icarus.core_models.rest

data class MissionTemplateDTO(
    val id: String,
    val name: String?= null,
    val description: String? = null,
    val assetType: String? = null,
    val thumbnailUrl: String? = null,
    val waypointCount: Int? = null,
    val templateWidth: Float? = null,
    val imageCount: Int? = null,
    val tags: List<String>? = null,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val asset: TemplateAssetDTO? = null,
    val waypoints: List<TemplateWaypointDTO>? = null
)
