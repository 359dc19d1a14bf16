/*
 * Holds one Smart Inspect template: an id, optional asset metadata and tags, timestamps that
 * default to 0, and its waypoints (empty by default).
 */
package com.dorsalix.icarus.core_models.local.mission

/**
 * Local model for a Smart Inspect template.
 */
data class SmartInspectTemplate(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val assetType: String? = null,
    val thumbnailUrl: String? = null,
    val assetModelPath: String? = null,
    val assetHeight: Float? = null,
    val assetWidth: Float? = null,
    val tags: List<String>? = null,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val waypoints: List<TemplateWaypoint> = emptyList()
) {

    /**
     * True only when tags is non-null and contains DEFAULT_PROFILE_TAG, so null tags give false.
     */
    val isDefaultProfile: Boolean get() = tags?.contains(DEFAULT_PROFILE_TAG) == true

    companion object {
        const val DEFAULT_PROFILE_TAG = "default-profile"
    }
}
