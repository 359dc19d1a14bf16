/*
 * Elevation reply holding a result list, a status string and an optional message read from the key
 * error_message.
 */
package com.dorsalix.icarus.core_models.rest.map_api.google

import com.google.gson.annotations.SerializedName

data class GoogleElevationResponse(
    val results: List<GoogleElevationResult>?,
    val status: String?,
    @SerializedName("error_message") val errorMessage: String? = null
)
