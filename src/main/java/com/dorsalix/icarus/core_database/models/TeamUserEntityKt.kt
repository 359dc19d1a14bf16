/*
 * Copies TeamUser to TeamUserEntity and back, one field at a time.
 */
@file:JvmName("TeamUserEntityKt")

package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.TeamUser

/**
 * No default or conversion is applied, so any null in the model stays null in the entity.
 */
fun TeamUser.toEntity() = TeamUserEntity(
    pk = pk,
    sk = sk,
    userId = userId,
    ownerId = ownerId,
    teamId = teamId,
    teamName = teamName,
    name = name,
    logo = logo,
    companyId = companyId,
    companyName = companyName,
    config = config
)

/**
 * Because toEntity and toModel mirror each other exactly, a round trip gives back equal field
 * values.
 */
fun TeamUserEntity.toModel() = TeamUser(
    pk = pk,
    sk = sk,
    userId = userId,
    ownerId = ownerId,
    teamId = teamId,
    teamName = teamName,
    name = name,
    logo = logo,
    companyId = companyId,
    companyName = companyName,
    config = config,
)
