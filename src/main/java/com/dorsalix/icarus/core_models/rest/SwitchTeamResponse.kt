/*
 * Carries an optional updated user and credentials, both null by default.
 */
package com.dorsalix.icarus.core_models.rest

data class SwitchTeamResponse(
    val updatedUser: User? = null,
    val credentials: AuthResultType? = null,
)
