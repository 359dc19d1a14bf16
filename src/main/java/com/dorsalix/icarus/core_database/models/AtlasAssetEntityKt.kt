/*
 * Converts atlas assets both ways between the stored AtlasAssetEntity and the AtlasAssetDTO model,
 * and declares table and column names for assets and their bounds. Both mappers copy fields one to
 * one and rebuild the nested bounds as the other side's type. Only the temporary flag differs: it
 * is dropped going out and supplied by the caller coming in.
 */
@file:JvmName("AtlasAssetEntityKt")

package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import com.dorsalix.icarus.core_models.rest.Bounds

internal const val ATLAS_ASSETS_TABLE_NAME = "atlasAssets"
internal const val ATLAS_ASSETS_COLUMN_ID = "atlasAssetId"
internal const val ATLAS_ASSETS_COLUMN_OWNER = "atlasAssetOwner"
internal const val ATLAS_ASSETS_COLUMN_TEAM = "atlasAssetTeam"
internal const val ATLAS_ASSETS_COLUMN_COLOR = "atlasAssetColor"
internal const val ATLAS_ASSETS_COLUMN_TEMPORARY = "atlasAssetIsTemporary"

/**
 * Column names for the four edges of an asset's bounding box.
 */
internal const val BOUNDS_COLUMN_LATITUDE_NORTH = "boundsLatitudeNorth"
internal const val BOUNDS_COLUMN_LONGITUDE_EAST = "boundsLongitudeEast"
internal const val BOUNDS_COLUMN_LATITUDE_SOUTH = "boundsLatitudeSouth"
internal const val BOUNDS_COLUMN_LONGITUDE_WEST = "boundsLongitudeWest"

/**
 * isTemporary is not passed to the DTO, so after a round trip through asEntity() the flag is false
 * unless the caller passes it again.
 */
fun AtlasAssetEntity.asExternalModel(): AtlasAssetDTO = AtlasAssetDTO(
    id = this.id,
    createdAt = this.createdTimestamp,
    updatedAt = this.updatedTimestamp,
    ownerId = this.owner,
    teamId = this.teamId,
    key = this.key,
    name = this.assetName,
    type = this.type,
    groupName = this.groupName,
    color = this.color,
    bounds = bounds?.let {
        // A null bounds stays null instead of becoming an empty box.
        Bounds(
            latitudeNorth = it.latitudeNorth,
            longitudeEast = it.longitudeEast,
            latitudeSouth = it.latitudeSouth,
            longitudeWest = it.longitudeWest,
        )
    }
)

/**
 * The DTO carries no temporary flag, so the caller sets it. Leaving it out stores the asset as not
 * temporary.
 */
fun AtlasAssetDTO.asEntity(isTemporary: Boolean = false): AtlasAssetEntity = AtlasAssetEntity(
    id = this.id,
    createdTimestamp = this.createdAt,
    updatedTimestamp = this.updatedAt,
    owner = this.ownerId,
    teamId = this.teamId,
    key = this.key,
    assetName = this.name,
    isTemporary = isTemporary,
    type = this.type,
    groupName = this.groupName,
    color = this.color,
    bounds = bounds?.let {
        BoundsEntity(
            latitudeNorth = it.latitudeNorth,
            longitudeEast = it.longitudeEast,
            latitudeSouth = it.latitudeSouth,
            longitudeWest = it.longitudeWest,
        )
    }
)
