/*
 * Sends a batch of coordinates to the Google Elevation API in one request and maps the results to
 * ElevationResult values. Every failure reaches the caller as an ElevationApiException, except
 * coroutine cancellation.
 */
package com.dorsalix.icarus.feature_elevation

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.core_models.rest.map_api.google.GoogleElevationResponse
import com.dorsalix.icarus.core_network.GoogleElevationApi
import java.util.concurrent.CancellationException

class GoogleElevationUseCase(
    private val api: GoogleElevationApi,
    private val googleApiKey: String,
) {

    suspend fun getLocationsElevations(
        coordinates: List<AutoflyLocationCoordinate2D>,
    ): List<ElevationResult> {
        val response: GoogleElevationResponse? = try {
            // Each coordinate becomes "lat,lng" and the coordinates are joined with "|", for
            // example "1.000000,2.000000|3.000000,4.000000".
            val locationList = coordinates.joinToString("|") { it.asRequestParam() }

            api.getLocationsElevation(
                locationList,
                googleApiKey,
            )
        } catch (e: CancellationException) {
            // Rethrown as is so that cancelling the coroutine is not turned into a retryable
            // transport error.
            throw e
        } catch (t: Throwable) {
            throw ElevationApiException.fromTransport(t)
        }

        // A null response also fails here, with status "MISSING_STATUS". Past this check the
        // response is known to be non-null.
        if (response?.status != "OK") {
            throw ElevationApiException.fromStatus(
                status = response?.status,
                errorMessage = response?.errorMessage,
            )
        }

        // Results keep the API's order. A result with no location gets coordinate 0.0,0.0, and a
        // null results list gives an empty list.
        return response.results.orEmpty().map { result ->
            ElevationResult(
                coordinate = AutoflyLocationCoordinate2D(
                    latitude = result.location?.lat ?: 0.0,
                    longitude = result.location?.lng ?: 0.0,
                ),
                elevation = result.elevation,
            )
        }
    }
}
