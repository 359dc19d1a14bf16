/*
 * Holds an optional company id and team id, both null unless given.
 */
package com.dorsalix.icarus.core_models.rest

data class ActiveTeamAndCompany(
    val companyId: String? = null,
    val teamId: String? = null,
)
