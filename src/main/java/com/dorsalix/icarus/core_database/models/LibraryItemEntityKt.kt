/*
 * Converts library items between the database entity and the shared sync model, copying each of
 * the seven fields unchanged in both directions.
 */
@file:JvmName("LibraryItemEntityKt")

package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.sync.LibraryItem

fun LibraryItemEntity.toModel() = LibraryItem(
    id = id,
    parentId = parentId,
    location = location,
    name = name,
    level = level,
    userId = userId,
    teamId = teamId
)

/**
 * Reverses toModel, so a round trip gives back equal values.
 */
fun LibraryItem.toEntity() = LibraryItemEntity(
    id = id,
    parentId = parentId,
    location = location,
    name = name,
    level = level,
    userId = userId,
    teamId = teamId
)
