/*
 * Looks up the elevation of one coordinate from Mapbox, returning null when the API gives no
 * response; API errors are not wrapped in ElevationApiException.
 */
package com.dorsalix.icarus.feature_elevation

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.core_network.MapboxElevationApi

class MapboxElevationUseCase(
    private val api: MapboxElevationApi,
    private val mapboxAccessToken: String,
) {

    suspend fun getElevation(
        coordinate2D: AutoflyLocationCoordinate2D,
    ): ElevationResult? {
        // Longitude is passed before latitude here, the reverse of the Google request string.
        val response = api.getElevation(
            coordinate2D.longitude,
            coordinate2D.latitude,
            mapboxAccessToken
        ) ?: return null

        // The input coordinate is returned unchanged. The elevation is null when there are no
        // features or the first one has no ele.
        return ElevationResult(
            coordinate = coordinate2D,
            elevation = response.features?.firstOrNull()?.properties?.ele
        )
    }
}
