/*
 * Queries Mapbox tilequery on the terrain tileset for a single point, with longitude before
 * latitude in the path; by default it requests only the contour layer and one feature.
 */
package com.dorsalix.icarus.core_network

import com.dorsalix.icarus.core_models.rest.map_api.mapbox.MapboxTilequeryResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MapboxElevationApi {
    @GET("v4/mapbox.mapbox-terrain-v2/tilequery/{lng},{lat}.json")
    suspend fun getElevation(
        @Path("lng") longitude: Double,
        @Path("lat") latitude: Double,
        @Query("access_token") accessToken: String,
        @Query("layers") layers: String = "contour",
        @Query("limit") limit: Int = 1
    ): MapboxTilequeryResponse
}
