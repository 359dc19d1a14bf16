/*
 * Bundles a team id with access and refresh tokens.
 */
package com.dorsalix.icarus.core_models.rest

/**
 * Only source has a default; the other fields are required.
 */
data class SwitchTeamBody(
    val teamId: String,
    val accessToken: String,
    val refreshToken: String,
    val source: String = "android"
)
