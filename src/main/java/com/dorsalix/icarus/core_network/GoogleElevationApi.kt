/*
 * Asks the Google Maps Elevation endpoint about a locations string the caller has formatted, with
 * the API key as a query parameter.
 */
package com.dorsalix.icarus.core_network

import com.dorsalix.icarus.core_models.rest.map_api.google.GoogleElevationResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleElevationApi {
    @GET("maps/api/elevation/json")
    suspend fun getLocationsElevation(
        @Query("locations") locations: String,
        @Query("key") apiKey: String
    ): GoogleElevationResponse
}
