/*
 * Holds one atlas asset record, in which only id is required, and classifies it by its type
 * string.
 */
package com.dorsalix.icarus.core_models.rest

data class AtlasAssetDTO(
    val updatedAt: Long?,
    val createdAt: Long?,
    val ownerId: String?,
    val teamId: String?,
    val key: String?,
    val id: String,
    val name: String?,
    val type: String?,
    val bounds: Bounds?,
    val groupName: String?,
    val color: String? = null
) {
    /**
     * Matches assetName exactly and case-sensitively, so an unknown or null type yields null.
     */
    fun getAssetType(): AtlasAssetType? {
        return AtlasAssetType.entries.firstOrNull { it.assetName == type }
    }

    /**
     * True only when type is "ortho" and bounds are present.
     */
    fun isValidOrthoAsset(): Boolean {
        return getAssetType() == AtlasAssetType.ORTHOPHOTOMAP && bounds != null
    }
}
