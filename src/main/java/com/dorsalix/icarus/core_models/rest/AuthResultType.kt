/*
 * Holds an authentication token result; every field defaults to null, so any subset may be set.
 */
package com.dorsalix.icarus.core_models.rest

data class AuthResultType (
    val AccessToken: String? = null,
    val ExpiresIn: Int? = null,
    val TokenType: String? = null,
    val RefreshToken: String? = null,
    val IdToken: String? = null,
    val NewDeviceMetadata: Any? = null
)
