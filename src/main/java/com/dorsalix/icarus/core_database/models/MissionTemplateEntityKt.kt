/*
 * Converts between MissionTemplateEntity and SmartInspectTemplate field by field, with
 * createdTimestamp/updatedTimestamp mapped to createdAt/updatedAt.
 */
@file:JvmName("MissionTemplateEntityKt")

package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate

/**
 * A null waypoints list becomes empty. So an entity stored without waypoints reads back as a
 * template with an empty list, never a null one.
 */
fun MissionTemplateEntity.asExternalModel() = SmartInspectTemplate(
    id = id,
    name = name,
    description = description,
    assetType = assetType,
    thumbnailUrl = thumbnailUrl,
    assetModelPath = assetModelPath,
    assetHeight = assetHeight,
    assetWidth = assetWidth,
    tags = tags,
    createdAt = createdTimestamp,
    updatedAt = updatedTimestamp,
    waypoints = waypoints ?: emptyList()
)

/**
 * Waypoints pass through unchanged, so the round trip null → empty → empty loses the difference
 * between "no list" and "empty list".
 */
fun SmartInspectTemplate.asEntity() = MissionTemplateEntity(
    id = id,
    name = name,
    description = description,
    assetType = assetType,
    thumbnailUrl = thumbnailUrl,
    assetModelPath = assetModelPath,
    assetHeight = assetHeight,
    assetWidth = assetWidth,
    tags = tags,
    createdTimestamp = createdAt,
    updatedTimestamp = updatedAt,
    waypoints = waypoints
)
