/*
 * Holds a team membership record in which only teamId is required.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.CloudConfig

/**
 * The config is kept as one CloudConfig object instead of being split into separate fields.
 */
data class TeamUserEntity(
    val pk: String? = null,
    val sk: String? = null,
    val userId: String? = null,
    val ownerId: String? = null,
    val teamId: String,
    val teamName: String? = null,
    val name: String? = null,
    val logo: String? = null,
    val companyId: String? = null,
    val companyName: String? = null,

    val config: CloudConfig? = null,
)
